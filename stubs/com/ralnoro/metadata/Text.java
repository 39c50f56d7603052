// Stand-in for the metadata server's client model: the Text metadata type.
package com.ralnoro.metadata;

public interface Text extends Root
{

}
