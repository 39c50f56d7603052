// Stand-in for the metadata server's client model: the PhysicalTable metadata type.
package com.ralnoro.metadata;

public interface PhysicalTable extends DataTable
{
	String getSASTableName();
	AssociationList getIndexes() throws MdException;
}
