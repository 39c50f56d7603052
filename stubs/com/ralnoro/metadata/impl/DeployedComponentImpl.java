// Stand-in for the metadata server's client model: a DeployedComponent object.
package com.ralnoro.metadata.impl;

public class DeployedComponentImpl extends MdObjectImpl implements com.ralnoro.metadata.DeployedComponent
{
}
