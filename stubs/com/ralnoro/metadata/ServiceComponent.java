// Stand-in for the metadata server's client model: the ServiceComponent metadata type.
package com.ralnoro.metadata;

public interface ServiceComponent extends DeployedComponent
{
	AssociationList getInitProcesses() throws MdException;
}
