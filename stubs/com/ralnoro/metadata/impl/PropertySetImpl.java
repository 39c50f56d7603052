// Stand-in for the metadata server's client model: a PropertySet object.
package com.ralnoro.metadata.impl;

public class PropertySetImpl extends MdObjectImpl implements com.ralnoro.metadata.PropertySet
{
}
