package com.ralnoro.codegen;

import static com.ralnoro.codegen.Repositories.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdObjectStore;

public class ExtractTest
{
	private static final String REPOSITORY = "src/test/resources/transform-extract.xml";

	// VIEW=NO: a table; one-to-one (same name, renamed and widened), expression and unmapped columns; the where clause
	@Test
	public void extractsIntoATable() throws Exception
	{
		// Generated with GENAll, so the job's whole source is searched.
		String source = Repositories.source(REPOSITORY, "B0000001.J1", false);
		// The source table goes through %nrquote. The unmapped region is set to "" with its length
		// 10, and the where clause is carried into the SQL.
		assertContains(source, "%let SYSLAST = %nrquote(SALES.CUSTOMERS);",
			"put \"NOTE: These target columns have no mapping and are set to missing: region\";",
			"create table SALES.CUST_LIST as \n      select id length = 8,\n"
				+ "             name as cust_name length = 60 format = $60.,\n"
				+ "             (catx(' ', name, city)) as label length = 70,\n"
				+ "             \"\" as region length = 10\n"
				+ "         from &SYSLAST\n            where status = 'A' and city ne ''; \nquit;",
			"%let SYSLAST = SALES.CUST_LIST;", "%rcSet(&sqlrc);");
	}

	// a step after one with SYSLAST=NO reads the SYSLAST it left; no row selector, no where; a view by default
	@Test
	public void leavesSyslastToTheNextStep() throws Exception
	{
		String source = Repositories.source(REPOSITORY, "B0000001.J2", false);
		assertContains(source, "create view SALES.IDS as", "%let SYSLAST = SALES.IDS;", "create view SALES.CUST_LIST as");
		// The step reads the SYSLAST left by the step before, so it sets no quoted SYSLAST of its
		// own.
		assertFalse(source, source.contains("%nrquote(SALES.IDS)"));
		assertFalse(source, source.contains("where"));
	}

	// a feature map or row selector on its own: one-to-one (same name; renamed, widened), expression; the row
	// selector's prefix by RowsSelected: none, "if" (Row Selection Conditions), "where" (All Rows)
	@Test
	public void generatesMappingsAndConditionsOnTheirOwn() throws Exception
	{
		// Each case is the repository, the object Id and the exact source expected. The row
		// selector cases use SplitterTest's repository.
		String[][] cases = { { REPOSITORY, "B0000001.F1", "      id" },
			{ REPOSITORY, "B0000001.F2", "      name as cust_name length = 60 format = $60." },
			{ REPOSITORY, "B0000001.F3", "      catx(' ', name, city) as label length = 70" },
			{ REPOSITORY, "B0000001.W1", "status = 'A' and city ne ''" },
			{ SplitterTest.REPOSITORY, "D0000001.W1", "if amount > 100" },
			{ SplitterTest.REPOSITORY, "D0000001.W3", "where amount > 0" } };
		for (String[] c : cases)
		{
			// selfOnly: only the object's own fragment is generated, which is why the whole source
			// can be compared with assertEquals.
			CodegenRequest request = Repositories.generate(c[0], c[1], true);
			assertEquals(request.getErrorMessage(), 0, request.getRC());
			assertEquals(c[2], request.getSource());
		}
	}

	// a source table read by its data location brings its own options
	@Test
	public void readsTheSourceTableWithItsOptions() throws Exception
	{
		MdObjectStore store = Repositories.open(REPOSITORY);
		ClassifierMap map = (ClassifierMap)Repositories.find(store, "B0000001.M1");
		// GENSelfOnly with no doCodegen call: the source holds only what columnMapping writes.
		CodegenRequest request = new CodegenRequest(map, Repositories.appServer(store, map), CodegenRequest.GENSelfOnly,
			CodegenRequest.SYNCHRONOUS);
		// columnMapping must report success and read the map's first source table.
		assertTrue(AutoExtract.columnMapping(map, request, "work.out", (DataTable)map.getClassifierSources().get(0)));
		// obs=500 is the table's own option and follows its name in the from clause.
		assertContains(request.getSource(), "create view work.out as", "from SALES.CUSTOMERS (obs=500); \n");
	}

	@Test
	public void failsWithoutColumnMappings() throws Exception
	{
		// A job whose step has no mappings fails with rc -1 and the error block, not with an
		// exception.
		CodegenRequest request = Repositories.generate(REPOSITORY, "B0000001.J3");
		assertEquals(-1, request.getRC());
		assertContains(request.getSource(), "CODEGEN ERROR", "The transformation has no column mappings.");
	}
}
