// Stand-in for the metadata server's client model: the Event metadata type.
package com.ralnoro.metadata;

public interface Event extends Root
{
	String getCondition();
	String getEventRole();
	void setCondition(String condition);
	void setEventRole(String eventRole);
	AssociationList getSourceTransformations() throws MdException;
	void setSourceTransformations(AssociationList sourceTransformations);
	AssociationList getTriggeringTransforms(boolean load) throws MdException;
}
