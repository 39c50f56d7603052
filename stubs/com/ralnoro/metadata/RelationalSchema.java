// Stand-in for the metadata server's client model: the RelationalSchema metadata type.
package com.ralnoro.metadata;

public interface RelationalSchema extends Root
{
	AssociationList getUsedByPackages() throws MdException;
}
