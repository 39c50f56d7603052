/*
 * Loads key-value settings from a properties file layered over a defaults table, and reads them as
 * strings or booleans.
 */
package com.ralnoro.workspace;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

// A settings file: java.util.Properties read from a file, with defaults for the keys it lacks.
public class PropertiesFile
{
	private Properties m_properties;

	// fileName null: no file, only the defaults
	PropertiesFile(String fileName, Properties defaults)
	{
		// Keys absent from the file fall back to the defaults through Properties' own lookup
		// chain; load only fills the top layer.
		m_properties = new Properties(defaults);
		if (fileName == null)
		{
			return;
		}
		try
		{
			InputStream in = new FileInputStream(fileName);
			try
			{
				m_properties.load(in);
			}
			finally
			{
				// The stream is closed whether or not load succeeds.
				in.close();
			}
		}
		catch (IOException e)
		{
			// A read failure surfaces as an unchecked exception naming the file.
			throw new UncheckedIOException("Cannot read settings file " + fileName, e);
		}
	}

	public String getPropertyString(String key, String defaultValue)
	{
		// defaultValue applies only when neither the file nor the defaults hold the key.
		return m_properties.getProperty(key, defaultValue);
	}

	public boolean getPropertyBoolean(String key, boolean defaultValue)
	{
		String value = m_properties.getProperty(key);
		if (value == null)
		{
			return defaultValue;
		}
		value = value.trim().toLowerCase();
		// Matching is case-insensitive after trimming; an unrecognized value such as "maybe" gives
		// defaultValue, as a missing key does.
		if (value.equals("true") || value.equals("yes") || value.equals("y") || value.equals("1"))
		{
			return true;
		}
		if (value.equals("false") || value.equals("no") || value.equals("n") || value.equals("0"))
		{
			return false;
		}
		return defaultValue;
	}
}
