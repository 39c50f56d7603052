// Stand-in for the metadata server's client model: a SyncStep object.
package com.ralnoro.metadata.impl;

public class SyncStepImpl extends MdObjectImpl implements com.ralnoro.metadata.SyncStep
{
}
