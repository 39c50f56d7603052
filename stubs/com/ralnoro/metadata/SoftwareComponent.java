// Stand-in for the metadata server's client model: the SoftwareComponent metadata type.
package com.ralnoro.metadata;

public interface SoftwareComponent extends DeployedComponent
{
	AssociationList getSoftwareTrees() throws MdException;
}
