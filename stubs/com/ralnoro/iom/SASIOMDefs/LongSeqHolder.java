// Stand-in for the SAS server's IOM definitions: holds the sequence of numbers a call returns.
package com.ralnoro.iom.SASIOMDefs;

public class LongSeqHolder
{
	public int[] value;
}
