// Stand-in for the metadata server's client model: the Transformation metadata type.
package com.ralnoro.metadata;

public interface Transformation extends AbstractTransformation
{
	void setTransformRole(String transformRole);
	AssociationList getSourceSpecifications(boolean load) throws MdException;
}
