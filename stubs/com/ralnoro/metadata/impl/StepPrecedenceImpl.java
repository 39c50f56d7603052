// Stand-in for the metadata server's client model: a StepPrecedence object.
package com.ralnoro.metadata.impl;

public class StepPrecedenceImpl extends MdObjectImpl implements com.ralnoro.metadata.StepPrecedence
{
}
