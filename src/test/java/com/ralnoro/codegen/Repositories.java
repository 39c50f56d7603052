package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.WsAppServer;

// Opens a test repository and runs code generation the way the example start does.
class Repositories
{
	// path: relative to the project's root, e.g. "example/repository.xml" or "src/test/resources/jobs.xml"
	static MdObjectStore open(String path)
	{
		// Relative paths resolve from the working directory, so tests must run from the project's
		// root.
		return MdObjectFactory.createObjectStore(new File(path).toURI().toString());
	}

	static CMetadata find(MdObjectStore store, String id)
	{
		// Looks the object up by Id alone; the other arguments are passed as null.
		return MdObjectFactory.createComplexMetadataObject(store, null, null, null, id);
	}

	static WsAppServer appServer(MdObjectStore store, CMetadata object) throws Exception
	{
		// The server is the first ServerContext of the object's repository. A repository with none
		// makes get(0) throw.
		List servers = MetadataUtil.getMetadataObjectsSubset(store, ((Root)object).getRepositoryID(), "ServerContext", 0,
			"<XMLSELECT Search=\"ServerContext\"/>");
		return WsAppServer.createAppServer((ServerContext)servers.get(0));
	}

	// Generates the object with the given Id, GENAll unless selfOnly, synchronously.
	static CodegenRequest generate(String path, String id, boolean selfOnly) throws Exception
	{
		MdObjectStore store = open(path);
		CMetadata object = find(store, id);
		CodegenRequest request = new CodegenRequest(object, appServer(store, object),
			selfOnly ? CodegenRequest.GENSelfOnly : CodegenRequest.GENAll, CodegenRequest.SYNCHRONOUS);
		request.doCodegen();
		return request;
	}

	static CodegenRequest generate(String path, String id) throws Exception
	{
		return generate(path, id, false);
	}

	// The source of an object that generates without error.
	static String source(String path, String id, boolean selfOnly) throws Exception
	{
		CodegenRequest request = generate(path, id, selfOnly);
		// An rc other than 0 fails with the request's error message.
		assertEquals(request.getErrorMessage(), 0, request.getRC());
		return request.getSource();
	}

	static void assertContains(String source, String... parts)
	{
		for (String part : parts)
		{
			// The message holds the whole source, so a missing part can be found there.
			assertTrue(part + " in:\n" + source, source.contains(part));
		}
	}
}
