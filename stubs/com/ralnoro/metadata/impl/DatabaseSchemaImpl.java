// Stand-in for the metadata server's client model: a DatabaseSchema object.
package com.ralnoro.metadata.impl;

public class DatabaseSchemaImpl extends MdObjectImpl implements com.ralnoro.metadata.DatabaseSchema
{
}
