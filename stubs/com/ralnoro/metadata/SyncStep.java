// Stand-in for the metadata server's client model: the SyncStep metadata type.
package com.ralnoro.metadata;

public interface SyncStep extends TransformationStep
{
	AssociationList getTriggeredEvents(boolean load) throws MdException;
}
