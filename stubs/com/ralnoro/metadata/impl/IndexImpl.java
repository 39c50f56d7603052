// Stand-in for the metadata server's client model: a Index object.
package com.ralnoro.metadata.impl;

public class IndexImpl extends MdObjectImpl implements com.ralnoro.metadata.Index
{
}
