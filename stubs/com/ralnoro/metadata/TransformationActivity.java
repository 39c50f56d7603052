// Stand-in for the metadata server's client model: the TransformationActivity metadata type.
package com.ralnoro.metadata;

public interface TransformationActivity extends AbstractTransformation
{
	AssociationList getJobs(boolean load) throws MdException;
	AssociationList getSteps() throws MdException;
	AssociationList getSteps(boolean load) throws MdException;
}
