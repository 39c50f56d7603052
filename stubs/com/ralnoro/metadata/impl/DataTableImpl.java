// Stand-in for the metadata server's client model: a DataTable object.
package com.ralnoro.metadata.impl;

public class DataTableImpl extends MdObjectImpl implements com.ralnoro.metadata.DataTable
{
}
