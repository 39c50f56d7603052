package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.workspace.AppServer;

// Job 14: user-written code of a job, a step or a transformation, stored in metadata or in a file.
public class UserWrittenCodeTest
{
	/**
	 * Repository file holding the job 14 objects; every test reads it afresh by the object ids
	 * below.
	 */
	private static final String REPOSITORY = "src/test/resources/uwc-jobs.xml";
	/**
	 * Marker the generator writes before every piece of user-written code.
	 */
	private static final String START = "/*---- Start of user written code ----*/";

	@Test
	public void generatesUserWrittenStepAndTransformation() throws Exception
	{
		String source = Repositories.source(REPOSITORY, "A0000014.J0000002", false);
		// the step's code read from the file, after the name and description of its File
		assertTrue(source, source.contains(" * User written: src/test/resources/uwc-step.sas"));
		// Expected text is exact: the space before each newline and the blank line after the
		// marker must match the generated source.
		assertTrue(source, source.contains(START + " \n\n/* step code: from disk */ \ndata work.step;\n   x = 1;\nrun;\n"));
		// the transformation's code stored in metadata, with its output and input tables set for it
		assertTrue(source, source.contains("%let SYSLAST = %nrquote(SALES.ORDERS); \n\n%let trans_rc = 0; \n\n"
			+ "%let _OUTPUT = %nrquote(SALES.TOTALS); \n\n" + START + " \n\n"
			+ "proc summary data=&SYSLAST; output out=&_OUTPUT; run;\n/*---- End of user written code ----*/ \n\n"
			+ "%rcSet(&syserr); \n%rcSet(&sqlrc); \n"));
		// the library of both tables is assigned once
		assertEquals(source, source.indexOf("libname SALES"), source.lastIndexOf("libname SALES"));
	}

	// A user-written job is its own code: its activities are not generated.
	@Test
	public void userWrittenJobReplacesItsActivities() throws Exception
	{
		String source = Repositories.source(REPOSITORY, "A0000014.J0000001", false);
		assertTrue(source, source.contains(" * User written: job code"));
		assertTrue(source, source.contains("options mprint; \n\n" + START + " \n\n%put whole job;\n"));
		// No "Step:" means no activity was generated; no "CODEGEN ERROR" means the job went
		// through cleanly.
		assertTrue(source, !source.contains("Step:") && !source.contains("CODEGEN ERROR"));
	}

	// A user-written step with several transformations gives its own code once, not once per transformation.
	@Test
	public void userWrittenStepCoversAllItsTransformations() throws Exception
	{
		String source = Repositories.source(REPOSITORY, "A0000014.P0000003", false);
		assertTrue(source, source.contains(" * User written: step code"));
		// Limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences even at the
		// end: "a%put two maps;b" gives 2 pieces, 1 occurrence.
		assertEquals(source, 1, source.split("%put two maps;", -1).length - 1);
	}

	// Through an AppServer the file is read by the server's file service, line by line.
	@Test
	public void fileIsReadThroughAnAppServerToo() throws Exception
	{
		MdObjectStore store = Repositories.open(REPOSITORY);
		CMetadata step = Repositories.find(store, "A0000014.P0000001");
		CodegenRequest request = new CodegenRequest(step, new AppServer("SASApp"), CodegenRequest.GENAll, CodegenRequest.SYNCHRONOUS);
		request.doCodegen();
		// The error message is the assertion message, so a failure shows why generation failed.
		assertEquals(request.getErrorMessage(), 0, request.getRC());
		assertTrue(request.getSource(), request.getSource().contains("data work.step;\n   x = 1;\nrun;\n"));
	}

	@Test
	public void mistakesInUserWrittenCodeAreReported() throws Exception
	{
		// Each case is an object id and a part of the error message it must give; the last expects
		// the missing file's name.
		String[][] cases = {
			{ "A0000014.P0000004", "The step is a user exit, but its transformation is not marked as user" },
			{ "A0000014.P0000005", "The user written code has no source code." },
			{ "A0000014.P0000006", "uwc-missing.sas" } };
		for (String[] c : cases)
		{
			CodegenRequest request = Repositories.generate(REPOSITORY, c[0]);
			// A failed request still returns source, with the error written into it as well as
			// into the message.
			assertEquals(request.getSource(), -1, request.getRC());
			assertTrue(request.getSource(), request.getSource().contains("CODEGEN ERROR"));
			assertTrue(request.getErrorMessage(), request.getErrorMessage().contains(c[1]));
		}
	}
}
