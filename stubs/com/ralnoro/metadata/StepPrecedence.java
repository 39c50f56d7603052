// Stand-in for the metadata server's client model: the StepPrecedence metadata type.
package com.ralnoro.metadata;

public interface StepPrecedence extends Root
{
	AssociationList getPredecessors() throws MdException;
	AssociationList getPredecessors(boolean load) throws MdException;
	AssociationList getSuccessors() throws MdException;
}
