// Stand-in for the metadata server's client model: the Property metadata type.
package com.ralnoro.metadata;

public interface Property extends Root
{
	String getDefaultValue();
	String getPropertyName();
	String getPropertyRole();
	void setDefaultValue(String defaultValue);
	void setPropertyRole(String propertyRole);
	AssociationList getSpecTargetTransformations() throws MdException;
	TextStore getStoredConfiguration() throws MdException;
	void setAssociatedObject(Root associatedObject);
	void setAssociatedPropertySet(PropertySet associatedPropertySet);
	void setOwningType(PropertyType owningType);
}
