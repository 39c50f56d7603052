/*
 * Wraps one workspace handle for a ServerContext: open creates it only when none exists, readFile
 * pulls a file's text through its file service in batches of lines, and dispose drops it. readFile
 * throws until open has been called, and again after dispose.
 */
package com.ralnoro.workspace;

import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.LocalWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.metadata.ServerContext;

import org.omg.CORBA.StringHolder;

// The workspace server of a ServerContext: opened, asked to read files, disposed.
public class WsAppServer
{
	/**
	 * readFile asks for more while a batch comes back full, so a file of exactly 10000 lines takes
	 * a second, empty read.
	 */
	private static final int LINES_PER_READ = 10000;

	private ServerContext m_serverContext;
	private IWorkspace m_workspace;

	private WsAppServer(ServerContext serverContext)
	{
		m_serverContext = serverContext;
	}

	public static WsAppServer createAppServer(ServerContext serverContext)
	{
		return new WsAppServer(serverContext);
	}

	public void open() throws WsAppServerFailException
	{
		if (m_workspace == null)
		{
			m_workspace = new LocalWorkspace();
		}
	}

	// The text of the file on the server, each line ended by a newline (the server's GenericError when unreadable).
	public String readFile(String path) throws WsAppServerFailException
	{
		if (m_workspace == null)
		{
			throw new WsAppServerFailException("The server " + m_serverContext.getName() + " is not open", null);
		}
		StringHolder fileref = new StringHolder();
		IFileref file = m_workspace.FileService().AssignFileref("", "DISK", path, "", fileref);
		ITextStream stream = null;
		StringBuffer text = new StringBuffer();
		try
		{
			stream = file.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 32767);
			StringSeqHolder lines = new StringSeqHolder();
			do
			{
				stream.ReadLines(LINES_PER_READ, new LongSeqHolder(), lines);
				for (int i = 0; i < lines.value.length; i++)
				{
					// Every line gets its own newline, so non-empty text ends with one and an
					// empty file gives "".
					text.append(lines.value[i]).append("\n");
				}
			}
			while (lines.value.length == LINES_PER_READ);
		}
		finally
		{
			if (stream != null)
			{
				stream.Close();
			}
			// Runs even when opening or reading the stream throws, so a failed read leaves no
			// fileref assigned.
			m_workspace.FileService().DeassignFileref(fileref.value);
		}
		return text.toString();
	}

	public void dispose()
	{
		// Only drops the handle; a later open makes a fresh workspace.
		m_workspace = null;
	}

	public ServerContext getServerContext()
	{
		return m_serverContext;
	}
}
