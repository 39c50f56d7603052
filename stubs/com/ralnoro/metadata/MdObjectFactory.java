// Stand-in for the metadata server's client model: opens repository stores and finds or creates objects in them.
package com.ralnoro.metadata;

import com.ralnoro.metadata.impl.MdObjectStoreImpl;

public class MdObjectFactory
{
	// The store of the repository file at the URL (a file: URL or a path); it becomes the workspace's repository.
	public static MdObjectStore createObjectStore(String url)
	{
		try
		{
			MdObjectStoreImpl store = new MdObjectStoreImpl(url);
			MetadataWorkspace.getWorkspace().setRepositoryURL(url);
			return store;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Cannot read the repository " + url + ": " + e.getMessage(), e);
		}
	}

	// The object of the store with that Id; else a new object of the type and name in the store, in the repository
	// that the id names (a repository id, or the part of an object id before the dot).
	public static CMetadata createComplexMetadataObject(MdObjectStore store, CMetadata repository, String name, String type, String id)
	{
		MdObjectStoreImpl objects = (MdObjectStoreImpl)store;
		if (objects.getObject(id) != null)
		{
			return objects.getObject(id);
		}
		try
		{
			return objects.createObject(type, name, id.indexOf('.') < 0 ? id : id.substring(0, id.indexOf('.')));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("No metadata type " + type, e);
		}
	}

	public static CMetadata createComplexMetadataObject(MdObjectStore store, CMetadata repository, String name, String type, String id, Object extra)
	{
		return createComplexMetadataObject(store, repository, name, type, id);
	}
}
