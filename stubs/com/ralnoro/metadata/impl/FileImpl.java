// Stand-in for the metadata server's client model: a File object.
package com.ralnoro.metadata.impl;

public class FileImpl extends MdObjectImpl implements com.ralnoro.metadata.File
{
}
