// Stand-in for the metadata server's client model: the DeployedComponent metadata type.
package com.ralnoro.metadata;

public interface DeployedComponent extends Root
{

}
