// Stand-in for the metadata server's client model: a Prototype object.
package com.ralnoro.metadata.impl;

public class PrototypeImpl extends MdObjectImpl implements com.ralnoro.metadata.Prototype
{
}
