package com.ralnoro.workspace;

import com.ralnoro.metadata.ServerContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// SAS/CONNECT code to run steps on a server other than the current one: signon, rsubmit, endrsubmit, signoff.
// The server's Host and Port come from its Properties; a server with no Host, or the current one, is local.
public class ServerSupport
{
	// Sessions signed on so far, as "<current server Id>><server Id>": each is signed on once.
	private static final Set s_signedOn = new HashSet();
	// Session names given so far, by server Id: no two servers share one (see getSessionId).
	private static final Map s_sessionIds = new HashMap();

	private ServerContext m_server;
	private ServerContext m_current;

	// server: where the code is to run; current: where the code runs now
	public ServerSupport(ServerContext server, ServerContext current)
	{
		m_server = server;
		m_current = current;
	}

	// The signon of the server (once, until the cache is cleared): the session is named after the server
	// and a macro variable of that name holds its host and port.
	public String access()
	{
		synchronized (s_signedOn)
		{
			if (checkLocal() || !s_signedOn.add(getSessionKey()))
			{
				return "";
			}
		}
		String port = OptionsPropertyHandler.getPropertyValue(m_server, "Port");
		String id = getSessionId();
		return "%let " + id + " = " + getHostName() + (port.length() > 0 ? " " + port : "") + ";\n"
			+ "signon " + id + ";\n";
	}

	// Whether the server runs its code in the current session (it is the current one or has no Host).
	public boolean checkLocal()
	{
		return getLocation(m_server) == m_current;
	}

	// Whether code for that server runs where this server's code runs (then no data needs to move between them).
	public boolean checkLocal(ServerContext server)
	{
		ServerContext location = getLocation(server);
		ServerContext here = getLocation(m_server);
		return location == here || (location != null && here != null && location.getFQID().equals(here.getFQID()));
	}

	public static void clearSignonCache()
	{
		synchronized (s_signedOn)
		{
			s_signedOn.clear();
			s_sessionIds.clear();
		}
	}

	// The return-code setup inside the remote session.
	public String doReturnCodeSetup()
	{
		return checkLocal() ? "" : new SASCodeGeneration().getReturnCodeSetup();
	}

	// Back from the remote session, with its job return code.
	public String endSubmit()
	{
		return checkLocal() ? "" : "%sysrput job_rc = &job_rc;\nendrsubmit;\n\n";
	}

	public String getHostName()
	{
		return OptionsPropertyHandler.getPropertyValue(m_server, "Host");
	}

	public String signoff()
	{
		if (checkLocal())
		{
			return "";
		}
		synchronized (s_signedOn)
		{
			s_signedOn.remove(getSessionKey());
		}
		return "signoff " + getSessionId() + ";\n";
	}

	// Into the remote session, handing it the job return code.
	public String startSubmit()
	{
		if (checkLocal())
		{
			return "";
		}
		String id = getSessionId();
		return "%syslput job_rc = &job_rc / remote=" + id + ";\n" + "rsubmit " + id + " wait=yes;\n";
	}

	// Where the server's code runs: the current session for the current server or one with no Host, else the server.
	private ServerContext getLocation(ServerContext server)
	{
		if (server == null || OptionsPropertyHandler.getPropertyValue(server, "Host").length() == 0
			|| (m_current != null && (server.getFQID().equals(m_current.getFQID()) || server.getName().equals(m_current.getName()))))
		{
			return m_current;
		}
		return server;
	}

	private String getSessionKey()
	{
		return (m_current == null ? "" : m_current.getFQID()) + ">" + m_server.getFQID();
	}

	// The server's name as a SAS/CONNECT session name: letters, digits and _ only, at most 8 characters;
	// where another server has that name already, its end is replaced by a number (2, 3, ...).
	private String getSessionId()
	{
		synchronized (s_signedOn)
		{
			String id = (String)s_sessionIds.get(m_server.getFQID());
			if (id != null)
			{
				return id;
			}
			String name = m_server.getName().replaceAll("[^A-Za-z0-9_]", "");
			if (name.length() == 0 || Character.isDigit(name.charAt(0)))
			{
				name = "_" + name;
			}
			id = name.length() > 8 ? name.substring(0, 8) : name;
			for (int n = 2; isSessionIdTaken(id); n++)
			{
				String number = String.valueOf(n);
				id = name.substring(0, Math.min(name.length(), 8 - number.length())) + number;
			}
			s_sessionIds.put(m_server.getFQID(), id);
			return id;
		}
	}

	// Whether a server has that session name already (SAS names ignore case).
	private static boolean isSessionIdTaken(String id)
	{
		for (Iterator i = s_sessionIds.values().iterator(); i.hasNext(); )
		{
			if (id.equalsIgnoreCase((String)i.next()))
			{
				return true;
			}
		}
		return false;
	}
}
