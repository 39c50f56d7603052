// Stand-in for the SAS server's IOM interfaces: an assigned fileref.
package com.ralnoro.iom.SAS;

public interface IFileref
{
	ITextStream OpenTextStream(StreamOpenMode mode, int recordLength);
}
