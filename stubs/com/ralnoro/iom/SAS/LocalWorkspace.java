// Stand-in for the SAS server: a workspace whose file service reads the files on this machine's disk.
package com.ralnoro.iom.SAS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.StringHolder;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public class LocalWorkspace implements IWorkspace, IFileService
{
	public IFileService FileService()
	{
		return this;
	}

	// A fileref to the file at the path (engine DISK); fullName receives its absolute path.
	public IFileref AssignFileref(String name, String engine, String path, String options, StringHolder fullName)
	{
		LocalFileref fileref = new LocalFileref(Paths.get(path).toAbsolutePath());
		fullName.value = fileref.m_path.toString();
		return fileref;
	}

	// Releases the fileref that AssignFileref named in its last argument (a fileref here holds nothing to release).
	public void DeassignFileref(String name)
	{
	}

	// A fileref to a local file; its text stream reads the file line by line.
	public static class LocalFileref implements IFileref, ITextStream
	{
		private final Path m_path;
		private BufferedReader m_reader;

		LocalFileref(Path path)
		{
			m_path = path;
		}

		public ITextStream OpenTextStream(StreamOpenMode mode, int recordLength)
		{
			try
			{
				m_reader = new BufferedReader(new InputStreamReader(Files.newInputStream(m_path), StandardCharsets.UTF_8));
				return this;
			}
			catch (IOException e)
			{
				throw new GenericError("Cannot open " + m_path + ": " + e.getMessage());
			}
		}

		// Up to count lines; fewer (an empty array at the end) when the file ends. flags: 0 per line.
		public void ReadLines(int count, LongSeqHolder flags, StringSeqHolder lines)
		{
			List<String> read = new ArrayList<>();
			try
			{
				for (String line; read.size() < count && (line = m_reader.readLine()) != null; )
				{
					read.add(line);
				}
			}
			catch (IOException e)
			{
				throw new GenericError("Cannot read " + m_path + ": " + e.getMessage());
			}
			lines.value = read.toArray(new String[0]);
			flags.value = new int[read.size()];
		}

		public void Close()
		{
			try
			{
				m_reader.close();
			}
			catch (IOException e)
			{
				throw new GenericError("Cannot close " + m_path + ": " + e.getMessage());
			}
		}
	}
}
