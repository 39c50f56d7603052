// Stand-in for the metadata client's workspace: its connection to the metadata server is the repository file most
// recently opened by MdObjectFactory.createObjectStore.
package com.ralnoro.metadata;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.RepositoryOMI;

public class MetadataWorkspace
{
	private static final MetadataWorkspace WORKSPACE = new MetadataWorkspace();

	private final IOMI m_handle = new RepositoryOMI();
	private String m_url;

	public static MetadataWorkspace getWorkspace()
	{
		return WORKSPACE;
	}

	// The handle that answers metadata requests from the repository file.
	public IOMI getCMRHandle()
	{
		return m_handle;
	}

	public String getRepositoryURL()
	{
		return m_url;
	}

	void setRepositoryURL(String url)
	{
		m_url = url;
	}
}
