// Stand-in for the metadata server's client model: the Column metadata type.
package com.ralnoro.metadata;

public interface Column extends Root
{
	String getSASColumnName();
	String getSASColumnType();
	int getSASColumnLength();
	String getSASFormat();
	String getSASInformat();
	String getSortOrder();
	int getIsNullable();
	DataTable getTable() throws MdException;
}
