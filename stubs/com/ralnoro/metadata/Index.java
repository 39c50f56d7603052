// Stand-in for the metadata server's client model: the Index metadata type.
package com.ralnoro.metadata;

public interface Index extends Root
{
	AssociationList getColumns() throws MdException;
	int getIsClustered();
	int getIsNoMiss();
	int getIsUnique();
	PhysicalTable getOwningPhysicalTable() throws MdException;
}
