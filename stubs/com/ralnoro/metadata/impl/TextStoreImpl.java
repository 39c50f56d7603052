// Stand-in for the metadata server's client model: a TextStore object.
package com.ralnoro.metadata.impl;

public class TextStoreImpl extends MdObjectImpl implements com.ralnoro.metadata.TextStore
{
}
