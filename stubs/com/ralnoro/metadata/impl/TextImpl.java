// Stand-in for the metadata server's client model: a Text object.
package com.ralnoro.metadata.impl;

public class TextImpl extends MdObjectImpl implements com.ralnoro.metadata.Text
{
}
