// Stand-in for the metadata server's client model: a AbstractTransformation object.
package com.ralnoro.metadata.impl;

public class AbstractTransformationImpl extends MdObjectImpl implements com.ralnoro.metadata.AbstractTransformation
{
}
