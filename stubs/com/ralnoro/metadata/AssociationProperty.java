// Stand-in for the metadata server's client model: the AssociationProperty metadata type.
package com.ralnoro.metadata;

public interface AssociationProperty extends Root
{
	String getMetadataType();
}
