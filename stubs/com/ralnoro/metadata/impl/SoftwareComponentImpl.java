// Stand-in for the metadata server's client model: a SoftwareComponent object.
package com.ralnoro.metadata.impl;

public class SoftwareComponentImpl extends MdObjectImpl implements com.ralnoro.metadata.SoftwareComponent
{
}
