package com.ralnoro.workspace;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdModelUtil;
import com.ralnoro.metadata.RelationalSchema;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;

// Libraries of tables and the servers they are deployed on.
public class LibraryUtil
{
	// The libname statement of the library, with a newline; "" when none is needed (no library, e.g. a work
	// table's in Transfer, or a preassigned one).
	public static String accessPath(SASLibrary library, ServerContext server) throws MdException
	{
		if (library == null)
		{
			return "";
		}
		boolean encode = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("Workspace.EncodePasswords", true);
		String statement = MdModelUtil.accessPath(library, encode);
		return statement.length() == 0 ? "" : statement + "\n";
	}

	// The library as the client uses it: the library itself.
	public static SASLibrary getClientLibrary(SASLibrary library, ServerContext server) throws MdException
	{
		return library;
	}

	// The table's library (null when none); a database schema is reached through the libraries that use it,
	// preferring the one deployed on the server.
	public static SASLibrary getLibrary(DataTable table, ServerContext server) throws MdException
	{
		RelationalSchema pkg = table.getTablePackage();
		if (pkg == null || pkg instanceof SASLibrary)
		{
			return (SASLibrary)pkg;
		}
		SASLibrary first = null;
		AssociationList libraries = pkg.getUsedByPackages();
		for (int i = 0; i < libraries.size(); i++)
		{
			if (!(libraries.get(i) instanceof SASLibrary))
			{
				continue;
			}
			SASLibrary library = (SASLibrary)libraries.get(i);
			if (server != null && isDeployedOn(library, server))
			{
				return library;
			}
			if (first == null)
			{
				first = library;
			}
		}
		return first;
	}

	// The server the library is deployed on; the current one when it is deployed there or nowhere.
	public static ServerContext getServer(SASLibrary library, ServerContext current) throws MdException
	{
		if (current != null && isDeployedOn(library, current))
		{
			return current;
		}
		AssociationList components = library.getDeployedComponents();
		for (int i = 0; i < components.size(); i++)
		{
			if (components.get(i) instanceof ServerContext)
			{
				return (ServerContext)components.get(i);
			}
		}
		return current;
	}

	private static boolean isDeployedOn(SASLibrary library, ServerContext server) throws MdException
	{
		AssociationList components = library.getDeployedComponents();
		for (int i = 0; i < components.size(); i++)
		{
			if (((CMetadata)components.get(i)).getFQID().equals(server.getFQID()))
			{
				return true;
			}
		}
		return false;
	}
}
