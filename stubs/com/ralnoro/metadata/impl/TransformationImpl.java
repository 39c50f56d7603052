// Stand-in for the metadata server's client model: a Transformation object.
package com.ralnoro.metadata.impl;

public class TransformationImpl extends MdObjectImpl implements com.ralnoro.metadata.Transformation
{
}
