// Stand-in for the metadata server's client model: a AssociationProperty object.
package com.ralnoro.metadata.impl;

public class AssociationPropertyImpl extends MdObjectImpl implements com.ralnoro.metadata.AssociationProperty
{
}
