/*
 * Writes a library's access path into the generated source at most once per request, keyed by its
 * fully qualified ID. It also builds a ServerSupport for the library relative to the request's
 * current server, with both resolved through LibraryUtil.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.ServerSupport;

public class SASLibraryCG extends CodeGenRoot 
{
	/* Adds the library's access path to the source code, once per library. */
	public void accessPath(CodegenRequest request) throws MdException 
	{
		SASLibrary sl = (SASLibrary)getMetadataClass();

		if (request.onLibraryContextList(sl.getFQID())) {
			return;
		}
		request.addLibraryContext(sl.getFQID());
		request.addSourceCode(LibraryUtil.accessPath(sl, request.getCurrentServer()));
	}
	
	public ServerSupport getServer(CodegenRequest request) throws MdException
	{
		SASLibrary sl = (SASLibrary)getMetadataClass();
		return new ServerSupport(LibraryUtil.getServer(sl, request.getCurrentServer()),request.getCurrentServer());
	}
}
