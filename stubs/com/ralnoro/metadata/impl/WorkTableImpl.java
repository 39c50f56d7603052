// Stand-in for the metadata server's client model: a WorkTable object.
package com.ralnoro.metadata.impl;

public class WorkTableImpl extends MdObjectImpl implements com.ralnoro.metadata.WorkTable
{
}
