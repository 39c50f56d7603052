// Stand-in for the metadata server's client model: the DataTable metadata type.
package com.ralnoro.metadata;

public interface DataTable extends Root
{
	AssociationList getColumns() throws MdException;
	AssociationList getSourceClassifierMaps(boolean load) throws MdException;
	AssociationList getTargetClassifierMaps(boolean load) throws MdException;
	AssociationList getTablePackages() throws MdException;
	RelationalSchema getTablePackage() throws MdException;
}
