// Stand-in for the metadata server's client model: a TransformationStep object.
package com.ralnoro.metadata.impl;

public class TransformationStepImpl extends MdObjectImpl implements com.ralnoro.metadata.TransformationStep
{
}
