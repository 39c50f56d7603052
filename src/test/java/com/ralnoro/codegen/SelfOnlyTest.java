package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 15: libraries and tables generated on their own (GENSelfOnly): the library's libname statement, the table's
// library access and its data location.
public class SelfOnlyTest
{
	private static final String REPOSITORY = "src/test/resources/access-self.xml";

	private static String generate(String id) throws Exception
	{
		return Repositories.source(REPOSITORY, id, true);
	}

	@Test
	public void generatesLibraryAndTablesOnTheirOwn() throws Exception
	{
		String libname = "libname SALES V9 \"/data/sales\" access=readonly;\n";
		assertEquals(libname, generate("A0000015.L0000001"));
		assertEquals(libname + "%let SYSLAST = %nrquote(SALES.ORDERS); \n\n", generate("A0000015.T0000001"));
		// a work table is in the work library, which needs no libname
		assertEquals("%let SYSLAST = %nrquote(work.W_ORDERS); \n\n", generate("A0000015.T0000002"));
	}

	// The libname statement: the engine in capitals, the login (password encoded), the connection and the further
	// options; a DBMS engine takes no directory; a preassigned library needs none. A table in a DBMS schema is
	// reached through the library that uses the schema.
	@Test
	public void libnameStatementFollowsTheLibrary() throws Exception
	{
		String libname = "libname SHOP ODBC user=etl password=\"{sas002}czNjcmV0\" database=shopdsn schema=dbo;\n";
		assertEquals(libname, generate("A0000015.L0000002"));
		assertEquals("", generate("A0000015.L0000003"));
		assertEquals(libname + "%let SYSLAST = %nrquote(SHOP.BASKETS); \n\n", generate("A0000015.T0000003"));
	}

	// A work table lives on the server of the step that writes it: with no such step the request reports it.
	@Test
	public void workTableWrittenByNoStepIsReported() throws Exception
	{
		CodegenRequest request = Repositories.generate(REPOSITORY, "A0000015.T0000004", true);
		assertEquals(-1, request.getRC());
		assertEquals("The work table is not the target of any transformation step.", request.getErrorMessage());
		assertTrue(request.getSource(), request.getSource().contains("CODEGEN ERROR"));
	}
}
