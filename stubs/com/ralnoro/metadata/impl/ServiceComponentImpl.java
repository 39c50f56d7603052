// Stand-in for the metadata server's client model: a ServiceComponent object.
package com.ralnoro.metadata.impl;

public class ServiceComponentImpl extends MdObjectImpl implements com.ralnoro.metadata.ServiceComponent
{
}
