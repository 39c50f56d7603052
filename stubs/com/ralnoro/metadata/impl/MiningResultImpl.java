// Stand-in for the metadata server's client model: a MiningResult object.
package com.ralnoro.metadata.impl;

public class MiningResultImpl extends MdObjectImpl implements com.ralnoro.metadata.MiningResult
{
}
