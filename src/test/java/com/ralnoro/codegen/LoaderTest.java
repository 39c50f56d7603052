package com.ralnoro.codegen;

import static com.ralnoro.codegen.Repositories.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The Table Loader into a SAS table (loader-sas.xml): load techniques, indexes, job status, load time.
public class LoaderTest
{
	/**
	 * SAS table loader jobs and steps, all with Ids under A0000007.
	 */
	private static final String REPOSITORY = "src/test/resources/loader-sas.xml";

	// Generates the object and checks its return code; returns the source.
	private static String generate(String id, int rc, String error) throws Exception
	{
		// rc is the return code expected. A non-null error must occur in the message, and the
		// source must then carry the CODEGEN ERROR block. With null only the rc is checked.
		CodegenRequest request = Repositories.generate(REPOSITORY, "A0000007." + id);
		assertEquals(request.getErrorMessage(), rc, request.getRC());
		if (error != null)
		{
			assertTrue(request.getErrorMessage(), request.getErrorMessage().contains(error));
			assertTrue(request.getSource().contains("CODEGEN ERROR"));
		}
		return request.getSource();
	}

	@Test
	public void loadsSasTableByJob() throws Exception
	{
		// Refresh with truncate and dropped indexes, a load time column, job status
		String source = generate("J1", 0, null);
		// Refresh with truncate: the table is emptied by delete, its indexes are dropped first and
		// rebuilt after the append, and record counts are taken before and after.
		assertContains(source, "libname MART BASE \"/data/mart\";",
			"loaded = input(\"&SYSDATE9 &SYSTIME\",DATETIME20.);",
			"%let etls_tableExist = %sysfunc(exist(MART.ORDERS, DATA));",
			"where upcase(libname) eq \"MART\" and upcase(memname) eq \"ORDERS\"",
			"drop index &etls_indexName from &etls_indexTable",
			"proc contents data = MART.ORDERS\n", "delete * from MART.ORDERS;",
			"(label = 'Orders');", "attrib loaded length = 8;",
			"call symput(\"etls_recordsBefore\", cat(nobs));", "%let etls_lib   = %nrquote(Mart);",
			"proc append base = MART.ORDERS \n",
			"call symput(\"etls_recordsAfter\", cat(nobs));",
			"proc datasets lib = MART nolist; \n", "index create id\n", "index create id_item = (id item)\n",
			"/ unique nomiss;", "%etls_loader;", "(libref = %str(MART)");
		// nodetails belongs only to the proc datasets that deletes the table, which truncate never
		// does here.
		assertFalse(source, source.contains("nodetails"));
	}

	@Test
	public void loadTechniques() throws Exception
	{
		// Append leaves an existing table as it is; the table loader's data set options reach the target
		String source = generate("P2", 0, null);
		assertContains(source, "(label = 'Orders' \n", "compress=yes);",
			"proc append base = MART.ORDERS (compress=yes) \n", "index create id_item");
		// Append needs no check for an existing table.
		assertFalse(source, source.contains("%if (&etls_tableExist gt 0)"));
		// Refresh without truncate drops the table (its indexes go with it)
		source = generate("P3", 0, null);
		assertContains(source, "%if (&etls_tableExist gt 0)", "proc datasets lib = MART nolist nodetails;",
			"delete ORDERS;", "%let etls_tableExist = 0;", "proc append base = MART.ORDERS");
		// Once the table is dropped, nothing is left to truncate and no index to drop.
		assertFalse(source, source.contains("Dropping the indexes") || source.contains("Truncating"));
		// An unsupported technique aborts with rc -1.
		generate("P7", -1, "The load technique Merge is not supported");
	}

	@Test
	public void updateTechniques() throws Exception
	{
		String source = generate("P4", 0, null);
		assertContains(source, "modify MART.ORDERS\n", "updatemode = nomissingcheck", "by id;",
			"else if %sysrc(_SOK) eq _iorc_ then");
		// With nomissingcheck, the REREAD_EXPOSURE handling must not be generated.
		assertFalse(source, source.contains("REREAD_EXPOSURE"));
		source = generate("P5", 0, null);
		// The load time column is renamed away on the source and set back after the modify, so the
		// value written is the source's.
		assertContains(source, "(rename=(loaded = etls_temp0))", "key = id_item / unique;", "loaded = etls_temp0;");
		source = generate("P6", 0, null);
		assertContains(source, "update MART.ORDERS as m\n", "item = (select item from &etls_lastTable as t",
			"where m.id=t.id", "where exists (select * from &etls_lastTable as t \n",
			"insert into MART.ORDERS \n", "(id, item, loaded)");
		// by two keys: only rows whose whole key is in the source are updated
		source = generate("P14", 0, null);
		assertContains(source, "where exists (select * from &etls_lastTable as t \n", "where m.id=t.id and \n");
		// The exists test covers both key columns. An in (select distinct ...) test over a single
		// column is not used for a two-column key.
		assertFalse(source, source.contains("in (select distinct"));
		generate("P13", -1, "No key columns are selected");
	}

	@Test
	public void sourceAndIndexRules() throws Exception
	{
		// two sources are loaded only when the APPEND option loops over them
		String source = generate("P12", 0, null);
		assertContains(source, "set STAGE.ORDERS_IN\n", "STAGE.ORDERS_LATE\n", "proc append base = MART.ORDERS");
		generate("P11", -1, "more than one source table");
		// The load time column must exist in the target and be numeric: P9 names none, P10 a
		// character one.
		generate("P9", -1, "The load time column when is not a column");
		generate("P10", -1, "The load time column item must be numeric");
		// a SAS single-column index carries the name of its column
		generate("P8", -1, "The single-column index by_id must have the name of its column id");
	}
}
