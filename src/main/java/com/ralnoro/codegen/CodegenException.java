/*
 * Unchecked exception holding only a message; metadata lookups and expression parsing here throw
 * it on failure.
 */
package com.ralnoro.codegen;

public class CodegenException extends RuntimeException
{
	public CodegenException(String message)
	{
		super(message);
	}
}
