// Stand-in for the metadata server's client model: a SASLibrary object.
package com.ralnoro.metadata.impl;

public class SASLibraryImpl extends MdObjectImpl implements com.ralnoro.metadata.SASLibrary
{
}
