package com.ralnoro.plugins;

public class PluginLoader
{
	// The plug-ins (com.ralnoro.wadmin.visuals) are part of this program: its own loader holds them.
	public static ClassLoader getClassLoader()
	{
		return PluginLoader.class.getClassLoader();
	}
}
