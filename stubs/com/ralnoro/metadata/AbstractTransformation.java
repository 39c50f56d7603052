// Stand-in for the metadata server's client model: the AbstractTransformation metadata type.
package com.ralnoro.metadata;

public interface AbstractTransformation extends Root
{
	int getIsActive();
	int getIsUserDefined();
	String getTransformRole();
	Text getSourceCode() throws MdException;
	void setSourceCode(TextStore sourceCode);
	AssociationList getNotes() throws MdException;
	AssociationList getSubstitutionVariables() throws MdException;
	AssociationList getTransformationSources() throws MdException;
	AssociationList getTriggeredEvents() throws MdException;
}
