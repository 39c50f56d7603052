// Stand-in for the metadata server's client model: the Group metadata type.
package com.ralnoro.metadata;

public interface Group extends Root
{

}
