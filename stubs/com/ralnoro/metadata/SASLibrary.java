// Stand-in for the metadata server's client model: the SASLibrary metadata type.
package com.ralnoro.metadata;

public interface SASLibrary extends RelationalSchema
{
	String getEngine();
	String getLibref();
	void setLibref(String libref);
	void setIsPreassigned(int isPreassigned);
	AssociationList getDeployedComponents() throws MdException;
	void setDeployedComponents(AssociationList deployedComponents);
}
