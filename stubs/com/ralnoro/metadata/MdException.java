// Stand-in for the metadata server's client model: a failure reading metadata.
package com.ralnoro.metadata;

public class MdException extends Exception
{
	public MdException(Exception cause)
	{
		super(cause);
	}
}
