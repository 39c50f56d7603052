package com.ralnoro.codegen;

import static com.ralnoro.codegen.Repositories.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransferTest
{
	/**
	 * Data transfer jobs between the local server and remote ones.
	 */
	private static final String REPOSITORY = "src/test/resources/transform-transfer.xml";

	private static String generate(String job) throws Exception
	{
		return Repositories.source(REPOSITORY, job, false);
	}

	// source here, next step on the remote server: upload inside an rsubmit with the step's TransferOptions,
	// the target replaced there
	@Test
	public void uploadsToTheRemoteServer() throws Exception
	{
		String source = generate("E0000001.J1");
		// The remote server is named by host and port in a %let before signon. The upload runs
		// inside the rsubmit, and the target library is assigned there.
		assertContains(source, "libname LOC BASE \"/data/local\";\n%let Remote = remhost 7551;\nsignon Remote;\n",
			"rsubmit Remote wait=yes;\n", "   libname REM BASE \"/data/remote\";\n   proc datasets lib = REM",
			"   %let SYSLAST = %nrquote(LOC.SRC); \n   \n   proc upload data = &SYSLAST  \n        out = REM.COPY\n        status=no;\n   run;\n",
			"endrsubmit;");
	}

	// source on the remote server, next step here: target replaced here, download inside the rsubmit;
	// both on one server: a data step view, no rsubmit; source and next step on two other servers: into the
	// source's server, from there an upload to the other
	@Test
	public void choosesTheWayByWhereTheDataIs() throws Exception
	{
		String source = generate("E0000001.J2");
		assertContains(source, "libname LOC BASE \"/data/local\";\nproc datasets lib = LOC nolist nowarn memtype = (data view);\n"
			+ "   delete COPY;\nquit;\n\n%let Remote = remhost 7551;\nsignon Remote;",
			"   libname REM BASE \"/data/remote\";\n   %let SYSLAST = %nrquote(REM.DATA); \n   \n   proc download data = &SYSLAST  \n"
				+ "        out = LOC.COPY;");
		// Data going toward here is downloaded, never uploaded.
		assertFalse(source, source.contains("upload"));

		source = generate("E0000001.J3");
		assertContains(source, "no data transfer is needed", "%let SYSLAST = %nrquote(LOC.SRC); \n   \n   data LOC.COPY / view = LOC.COPY;\n"
			+ "      set &SYSLAST ;\n   run;");
		// Source and next step on one server need no transfer; a data step view serves.
		assertFalse(source, source.contains("rsubmit") || source.contains("proc upload") || source.contains("proc download"));

		source = generate("E0000001.J7");
		// Two hops: job_rc goes to Remote with %syslput and comes back with %sysrput. The inner
		// signon and upload are indented one level deeper.
		assertContains(source, "signon Remote;\n%syslput job_rc = &job_rc / remote=Remote;\nrsubmit Remote wait=yes;\n",
			"   libname REM BASE \"/data/remote\";\n   %let Third = third;\n   signon Third;\n",
			"      libname LOC BASE \"/data/local\";\n      proc datasets lib = LOC", "      proc upload data = &SYSLAST  \n           out = LOC.COPY;",
			"   endrsubmit;\n   \n%sysrput job_rc = &job_rc;\nendrsubmit;");
	}

	// no next step; a transfer next; a target in no library (the message names the step)
	@Test
	public void failsWithoutATargetOrBeforeAnotherTransfer() throws Exception
	{
		// Each case is a job Id and part of the message it must fail with.
		String[][] cases = { { "E0000001.J4", "The data transfer has no next step to transfer the data to." },
			{ "E0000001.J5", "A data transfer cannot be followed by another data transfer." },
			{ "E0000001.J6", "The target table of the data transfer Into no library is not in a library." } };
		for (String[] c : cases)
		{
			CodegenRequest request = Repositories.generate(REPOSITORY, c[0]);
			// The job Id labels the assertion, so the failing case is named.
			assertEquals(c[0], -1, request.getRC());
			assertTrue(request.getErrorMessage(), request.getErrorMessage().contains(c[1]));
		}
	}
}
