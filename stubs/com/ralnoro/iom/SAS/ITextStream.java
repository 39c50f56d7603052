// Stand-in for the SAS server's IOM interfaces: a text stream on a fileref.
package com.ralnoro.iom.SAS;

public interface ITextStream
{
	void Close();
	void ReadLines(int count, com.ralnoro.iom.SASIOMDefs.LongSeqHolder flags, com.ralnoro.iom.SASIOMDefs.StringSeqHolder lines);
}
