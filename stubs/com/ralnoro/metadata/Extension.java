// Stand-in for the metadata server's client model: the Extension metadata type.
package com.ralnoro.metadata;

public interface Extension extends Root
{
	String getValue();
}
