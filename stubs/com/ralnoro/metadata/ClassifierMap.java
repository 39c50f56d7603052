// Stand-in for the metadata server's client model: the ClassifierMap metadata type.
package com.ralnoro.metadata;

public interface ClassifierMap extends Transformation
{
	AssociationList getClassifierSources() throws MdException;
	AssociationList getClassifierTargets() throws MdException;
	AssociationList getComputeLocations() throws MdException;
	AssociationList getFeatureMaps() throws MdException;
	AssociationList getSourceSpecifications() throws MdException;
	AssociationList getSteps() throws MdException;
	AssociationList getSteps(boolean load) throws MdException;
	RowSelector getAssociatedRowSelector() throws MdException;
	Prototype getUsingPrototype() throws MdException;
}
