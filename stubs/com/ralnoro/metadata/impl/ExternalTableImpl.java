// Stand-in for the metadata server's client model: a ExternalTable object.
package com.ralnoro.metadata.impl;

public class ExternalTableImpl extends MdObjectImpl implements com.ralnoro.metadata.ExternalTable
{
}
