// Stand-in for the metadata server's client model: the store that holds the objects read from one repository.
package com.ralnoro.metadata;

public interface MdObjectStore
{
	void dispose();
	boolean getIsGoToServerForMetadata();
	void setIsGotToServerForMetadata(boolean goToServer);
	void removeObjectFromStore(CMetadata object, String template);
}
