// Stand-in for the metadata server's client model: a Property object.
package com.ralnoro.metadata.impl;

public class PropertyImpl extends MdObjectImpl implements com.ralnoro.metadata.Property
{
}
