// Stand-in for the SAS server's IOM definitions: holds the sequence of strings a call returns.
package com.ralnoro.iom.SASIOMDefs;

public class StringSeqHolder
{
	public String[] value;
}
