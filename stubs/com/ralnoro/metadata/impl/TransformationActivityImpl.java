// Stand-in for the metadata server's client model: a TransformationActivity object.
package com.ralnoro.metadata.impl;

public class TransformationActivityImpl extends MdObjectImpl implements com.ralnoro.metadata.TransformationActivity
{
}
