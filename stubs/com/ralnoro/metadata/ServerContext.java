// Stand-in for the metadata server's client model: the ServerContext metadata type.
package com.ralnoro.metadata;

public interface ServerContext extends DeployedComponent
{

}
