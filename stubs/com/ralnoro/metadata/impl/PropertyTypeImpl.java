// Stand-in for the metadata server's client model: a PropertyType object.
package com.ralnoro.metadata.impl;

public class PropertyTypeImpl extends MdObjectImpl implements com.ralnoro.metadata.PropertyType
{
}
