// Stand-in for the metadata server's client model: the TCPIPConnection metadata type.
package com.ralnoro.metadata;

public interface TCPIPConnection extends Root
{
	String getHostName();
	int getPort();
}
