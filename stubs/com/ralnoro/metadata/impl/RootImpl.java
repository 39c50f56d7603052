// Stand-in for the metadata server's client model: a Root object.
package com.ralnoro.metadata.impl;

public class RootImpl extends MdObjectImpl implements com.ralnoro.metadata.Root
{
}
