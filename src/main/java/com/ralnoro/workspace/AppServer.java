package com.ralnoro.workspace;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.LocalWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.MetadataWorkspace;
import com.ralnoro.metadata.ServerContext;

import java.util.List;

// An application server: a ServerContext of the workspace's repository and a connection to its SAS workspace.
public class AppServer
{
	private ServerContext m_serverContext;
	private IWorkspace m_workspace;

	// serverName: the Id or the Name of the ServerContext
	public AppServer(String serverName)
	{
		try
		{
			List servers = MetadataUtil.getMetadataObjectsSubset(
				MdObjectFactory.createObjectStore(MetadataWorkspace.getWorkspace().getRepositoryURL()),
				null, "ServerContext", 0, "<XMLSELECT Search=\"ServerContext\"/>");
			for (int i = 0; i < servers.size() && m_serverContext == null; i++)
			{
				ServerContext server = (ServerContext)servers.get(i);
				if (serverName.equals(server.getFQID()) || serverName.equals(server.getName()))
				{
					m_serverContext = server;
				}
			}
		}
		catch (MdException e)
		{
			throw new GenericError(e.getMessage());
		}
		if (m_serverContext == null)
		{
			throw new GenericError("No application server " + serverName);
		}
	}

	public ServerContext getServerContext()
	{
		return m_serverContext;
	}

	// The SAS workspace of the server, connected on first use.
	public IWorkspace makeConnection()
	{
		if (m_workspace == null)
		{
			m_workspace = new LocalWorkspace();
		}
		return m_workspace;
	}

	public void termAppServer()
	{
		m_workspace = null;
	}
}
