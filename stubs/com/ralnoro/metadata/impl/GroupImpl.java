// Stand-in for the metadata server's client model: a Group object.
package com.ralnoro.metadata.impl;

public class GroupImpl extends MdObjectImpl implements com.ralnoro.metadata.Group
{
}
