// Stand-in for the SAS server's IOM definitions: an error reported by the server.
package com.ralnoro.iom.SASIOMDefs;

public class GenericError extends RuntimeException
{
	public GenericError(String message)
	{
		super(message);
	}
}
