// Stand-in for the metadata server's client model: the TransformationStep metadata type.
package com.ralnoro.metadata;

public interface TransformationStep extends AbstractTransformation
{
	AssociationList getActivities(boolean load) throws MdException;
	AssociationList getComputeLocations() throws MdException;
	AssociationList getPredecessorDependencies() throws MdException;
	AssociationList getSuccessorDependencies() throws MdException;
	AssociationList getSuccessorDependencies(boolean load) throws MdException;
	AssociationList getTransformations() throws MdException;
	AssociationList getTransformations(boolean load) throws MdException;
	AssociationList getUsingPrototypes() throws MdException;
}
