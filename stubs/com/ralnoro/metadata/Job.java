// Stand-in for the metadata server's client model: the Job metadata type.
package com.ralnoro.metadata;

public interface Job extends AbstractTransformation
{
	AssociationList getJobActivities() throws MdException;
	AssociationList getJobActivities(boolean load) throws MdException;
	AssociationList getTransformationTargets() throws MdException;
}
