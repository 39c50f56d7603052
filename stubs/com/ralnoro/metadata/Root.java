// Stand-in for the metadata server's client model: the Root metadata type.
package com.ralnoro.metadata;

public interface Root extends CMetadata
{
	String getId();
	String getDesc();
	String getRepositoryID();
	AssociationList getProperties() throws MdException;
	AssociationList getPropertySets() throws MdException;
	AssociationList getTargetTransformations() throws MdException;
	void setTargetTransformations(AssociationList targetTransformations);
}
