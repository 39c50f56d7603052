// Stand-in for the metadata server's client model: a RowSelector object.
package com.ralnoro.metadata.impl;

public class RowSelectorImpl extends MdObjectImpl implements com.ralnoro.metadata.RowSelector
{
}
