// Stand-in for the metadata server's client model: the RowSelector metadata type.
package com.ralnoro.metadata;

public interface RowSelector extends Root
{
	Text getSourceCode() throws MdException;
	ClassifierMap getOwningClassifierMap() throws MdException;
	String getRowsSelected();
}
