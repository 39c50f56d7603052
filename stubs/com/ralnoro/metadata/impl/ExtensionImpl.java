// Stand-in for the metadata server's client model: a Extension object.
package com.ralnoro.metadata.impl;

public class ExtensionImpl extends MdObjectImpl implements com.ralnoro.metadata.Extension
{
}
