package com.ralnoro.workspace;

// The SAS server could not be reached or could not serve a request.
public class WsAppServerFailException extends Exception
{
	public WsAppServerFailException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
