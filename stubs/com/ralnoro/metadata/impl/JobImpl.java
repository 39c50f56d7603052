// Stand-in for the metadata server's client model: a Job object.
package com.ralnoro.metadata.impl;

public class JobImpl extends MdObjectImpl implements com.ralnoro.metadata.Job
{
}
