// Stand-in for the metadata server's client model: a ServerContext object.
package com.ralnoro.metadata.impl;

public class ServerContextImpl extends MdObjectImpl implements com.ralnoro.metadata.ServerContext
{
}
