// Stand-in for the metadata server's client model: the Tree metadata type.
package com.ralnoro.metadata;

public interface Tree extends Root
{
	AssociationList getMembers() throws MdException;
}
