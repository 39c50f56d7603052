// Stand-in for the metadata server's client model: the OrderByClause metadata type.
package com.ralnoro.metadata;

public interface OrderByClause extends Root
{
	AssociationList getColumns() throws MdException;
}
