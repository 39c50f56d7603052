// Stand-in for the metadata server's client model: the FeatureMap metadata type.
package com.ralnoro.metadata;

public interface FeatureMap extends Transformation
{
	AssociationList getFeatureSources() throws MdException;
	AssociationList getFeatureTargets() throws MdException;
	void setFeatureSources(AssociationList featureSources);
	void setFeatureTargets(AssociationList featureTargets);
	void setTransformationSources(AssociationList transformationSources);
}
