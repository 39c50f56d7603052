// Stand-in for the metadata client's output helpers.
package com.ralnoro.metadata;

public class Util
{
	public static void printOutputln(String line)
	{
		System.err.println(line);
	}

	public static void printStackTrace(Exception exception)
	{
		exception.printStackTrace();
	}
}
