// Stand-in for the metadata server's client model: a FeatureMap object.
package com.ralnoro.metadata.impl;

public class FeatureMapImpl extends MdObjectImpl implements com.ralnoro.metadata.FeatureMap
{
}
