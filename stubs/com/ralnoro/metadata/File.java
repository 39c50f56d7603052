// Stand-in for the metadata server's client model: the File metadata type.
package com.ralnoro.metadata;

public interface File extends Text
{
	String getFileName();
	AssociationList getDeployedComponents() throws MdException;
}
