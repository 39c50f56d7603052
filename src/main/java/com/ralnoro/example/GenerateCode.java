/*
 * Command-line entry point that opens the repository file as an object store and loads the object
 * by Id. It then picks an application server and runs one synchronous full code generation. It
 * prints the source and exits non-zero when generation reports an error.
 */
package com.ralnoro.example;

import java.io.File;
import java.util.List;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.WsAppServer;

// The ETL client's part, and no more: generates the SAS program of one metadata object.
// Usage: GenerateCode <repository file> <object Id>
public class GenerateCode
{
	public static void main(String[] args) throws Exception
	{
		if (args.length != 2)
		{
			System.err.println("usage: GenerateCode <repository file> <object Id>");
			// Exit status 2 marks a usage error, distinct from the status 1 that a failed
			// generation returns below.
			System.exit(2);
		}
		MdObjectStore store = MdObjectFactory.createObjectStore(new File(args[0]).toURI().toString());
		Root object = (Root)MdObjectFactory.createComplexMetadataObject(store, null, null, null, args[1]);
		// Only the first ServerContext found in the object's repository is used.
		List servers = MetadataUtil.getMetadataObjectsSubset(store, object.getRepositoryID(), "ServerContext", 0,
			"<XMLSELECT Search=\"ServerContext\"/>");
		// With no ServerContext the request is built with a null application server.
		WsAppServer appServer = servers.isEmpty() ? null : WsAppServer.createAppServer((ServerContext)servers.get(0));
		CodegenRequest request = new CodegenRequest(object, appServer, CodegenRequest.GENAll, CodegenRequest.SYNCHRONOUS);
		request.doCodegen();
		// Whatever source was produced is printed before the return code is checked.
		System.out.println(request.getSource());
		if (request.getRC() != 0)
		{
			System.err.println(request.getErrorMessage());
			System.exit(1);
		}
	}
}
