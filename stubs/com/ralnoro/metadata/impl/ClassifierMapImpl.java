// Stand-in for the metadata server's client model: a ClassifierMap object.
package com.ralnoro.metadata.impl;

public class ClassifierMapImpl extends MdObjectImpl implements com.ralnoro.metadata.ClassifierMap
{
}
