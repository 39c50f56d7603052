// Stand-in for the metadata server's client model: a PhysicalTable object.
package com.ralnoro.metadata.impl;

public class PhysicalTableImpl extends MdObjectImpl implements com.ralnoro.metadata.PhysicalTable
{
}
