package com.ralnoro.codegen;

import static com.ralnoro.codegen.Repositories.assertContains;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AppendTest
{
	private static final String REPOSITORY = "src/test/resources/transform-append.xml";

	// the first source is set as it is, the second mapped into a work view first; the target is a view
	@Test
	public void appendsTwoSourcesIntoAView() throws Exception
	{
		String source = Repositories.source(REPOSITORY, "C0000001.J1", false);
		assertContains(source, "select id length = 8,\n             amt as amount length = 8\n         from ORD.ORDERS_2024;",
			"data ORD.ALL_ORDERS / view=ORD.ALL_ORDERS;\n   set ORD.ORDERS_2023\n       work.W",
			"keep id amount; \nrun;", "%rcSet(&syserr);");
		assertFalse(source, source.contains("from ORD.ORDERS_2023"));
		assertFalse(source, source.contains("etls_tableExists"));
	}

	// WORKVIEW=NO: a table; a table-exists event: a check of each source with the event's actions
	@Test
	public void checksTheSourcesOfAnAppendToATable() throws Exception
	{
		String source = Repositories.source(REPOSITORY, "C0000001.J2", false);
		for (String table : new String[] { "ORD.ORDERS_2023", "ORD.ORDERS_2024" })
		{
			assertContains(source, "%macro etls_tableExists; \n\n   %let dbxrc = %eval(%sysfunc(exist(" + table + ", DATA)) or %sysfunc(exist("
				+ table + ", VIEW))); \n");
		}
		assertContains(source, "%if &dbxrc = 0 %then\n   %do; \n", "%put Missing source;\n   %end;", "%etls_tableExists;",
			"data ORD.ALL_ORDERS;\n   set ORD.ORDERS_2023");
	}
}
