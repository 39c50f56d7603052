// Stand-in for the metadata server's client model: the root of every metadata object.
package com.ralnoro.metadata;

public interface CMetadata
{
	String getFQID();
	String getName();
	String getCMetadataType();
	MdObjectStore getObjectStore();
	boolean isNewObject();
	void setName(String name);
	void setFQID(String fqid);
	void setCMetadataType(String type);
}
