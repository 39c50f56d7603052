// Stand-in for the metadata server's client model: the PropertySet metadata type.
package com.ralnoro.metadata;

public interface PropertySet extends Root
{
	AssociationList getSetProperties() throws MdException;
	String getSetRole();
	void setSetRole(String setRole);
	Root getOwningObject() throws MdException;
	void setOwningObject(Root owningObject);
}
