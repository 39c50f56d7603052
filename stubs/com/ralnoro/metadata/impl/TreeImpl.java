// Stand-in for the metadata server's client model: a Tree object.
package com.ralnoro.metadata.impl;

public class TreeImpl extends MdObjectImpl implements com.ralnoro.metadata.Tree
{
}
