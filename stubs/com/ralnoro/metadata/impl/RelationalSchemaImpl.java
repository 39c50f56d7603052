// Stand-in for the metadata server's client model: a RelationalSchema object.
package com.ralnoro.metadata.impl;

public class RelationalSchemaImpl extends MdObjectImpl implements com.ralnoro.metadata.RelationalSchema
{
}
