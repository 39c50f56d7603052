// Stand-in for the metadata server's client model: a Event object.
package com.ralnoro.metadata.impl;

public class EventImpl extends MdObjectImpl implements com.ralnoro.metadata.Event
{
}
