// Stand-in for the metadata server's client model: the MiningResult metadata type.
package com.ralnoro.metadata;

public interface MiningResult extends Root
{
	AssociationList getExtensions() throws MdException;
	AssociationList getSourceCodes() throws MdException;
	AssociationList getTransformationSources() throws MdException;
}
