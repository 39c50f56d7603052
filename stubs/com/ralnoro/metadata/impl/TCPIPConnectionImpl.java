// Stand-in for the metadata server's client model: a TCPIPConnection object.
package com.ralnoro.metadata.impl;

public class TCPIPConnectionImpl extends MdObjectImpl implements com.ralnoro.metadata.TCPIPConnection
{
}
