package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MetadataWorkspace;

import java.util.Properties;

// The user's workspace: the metadata server handle, its default repository and the user's settings.
public class Workspace
{
	private static Workspace s_workspace;

	private PropertiesFile m_workspaceFile;
	private PropertiesFile m_appDefaultsFile;

	private Workspace()
	{
	}

	public static synchronized Workspace getWorkspace()
	{
		if (s_workspace == null)
		{
			s_workspace = new Workspace();
		}
		return s_workspace;
	}

	// The first repository the metadata server serves (null when it serves none).
	public CMetadata getDefaultRepository()
	{
		Repository[] repositories = Repository.getRepositories(getCMRHandle());
		return repositories.length > 0 ? repositories[0] : null;
	}

	// The user's settings: the file named by system property ralnoro.workspace.file, if set.
	public synchronized PropertiesFile getWorkspaceFile()
	{
		if (m_workspaceFile == null)
		{
			Properties defaults = new Properties();
			defaults.setProperty("userid", System.getProperty("user.name", ""));
			m_workspaceFile = new PropertiesFile(System.getProperty("ralnoro.workspace.file"), defaults);
		}
		return m_workspaceFile;
	}

	// The application defaults: the file named by system property ralnoro.appdefaults.file, if set.
	public synchronized PropertiesFile getAppDefaultsFile()
	{
		if (m_appDefaultsFile == null)
		{
			m_appDefaultsFile = new PropertiesFile(System.getProperty("ralnoro.appdefaults.file"), new Properties());
		}
		return m_appDefaultsFile;
	}

	public IOMI getCMRHandle()
	{
		return MetadataWorkspace.getWorkspace().getCMRHandle();
	}
}
