// Stand-in for the metadata server's client model: a Column object.
package com.ralnoro.metadata.impl;

public class ColumnImpl extends MdObjectImpl implements com.ralnoro.metadata.Column
{
}
