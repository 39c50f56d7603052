// Stand-in for the SAS server's IOM interfaces: the mode a text stream is opened in.
package com.ralnoro.iom.SAS;

public class StreamOpenMode
{
	public static final StreamOpenMode StreamOpenModeForReading = new StreamOpenMode();

	private StreamOpenMode()
	{
	}
}
