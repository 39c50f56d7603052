// Stand-in for the metadata server's client model: a Select object.
package com.ralnoro.metadata.impl;

public class SelectImpl extends MdObjectImpl implements com.ralnoro.metadata.Select
{
}
