// Stand-in for the metadata server's client model: the Prototype metadata type.
package com.ralnoro.metadata;

public interface Prototype extends Root
{
	AssociationList getPrototypeProperties() throws MdException;
}
