package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The Table Loader into DBMS tables through their libraries (loader-dbms.xml): each DBMS class's
// connect, index, truncate, create and update code.
public class DbmsLoaderTest
{
	private static final String REPOSITORY = "src/test/resources/loader-dbms.xml";

	private static String generate(String id) throws Exception
	{
		CodegenRequest request = Repositories.generate(REPOSITORY, "A0000008." + id);
		assertEquals(id + ": " + request.getErrorMessage(), 0, request.getRC());
		return request.getSource();
	}

	// Each part must be in the source, or, written "!part", must not be.
	private static void check(String id, String source, String... parts)
	{
		for (String part : parts)
		{
			boolean absent = part.startsWith("!");
			String text = absent ? part.substring(1) : part;
			assertTrue(id + ": " + part + " in:\n" + source, source.contains(text) != absent);
		}
	}

	@Test
	public void loadsDbmsTableByJob() throws Exception
	{
		// a SQL Server table in schema dbo whose names need quoting: SAS code takes name literals,
		// the pass-through SQL the DBMS's own quotes
		String source = generate("J1");
		check("J1", source, "libname SQLDB ODBC user=etl password=\"{sas002}c2VjcmV0\" path=salesdsn schema=dbo;",
			"%sysfunc(exist(SQLDB.\"Order Lines\"n, DATA))", "connect to ODBC\n", "path=salesdsn\n",
			"(DBMS::Indexes (\"\", \"\", \"Order Lines\"))",
			"drop index \"%trim(&etls_indexTable)\".\"%trim(&etls_indexName)\"", "delete from dbo.\"Order Lines\"\n",
			") by ODBC;", "disconnect from ODBC;", "data SQLDB.\"Order Lines\"n;", "attrib \"Line Id\"n length = 8;",
			"proc append base = SQLDB.\"Order Lines\"n", "create CLUSTER index \"By Line\"\n",
			"on dbo.\"Order Lines\"\n", "(\"Line Id\")", "!\"By Line\"n", "!\"Line Id\"n)");
	}

	@Test
	public void eachDbmsClassWritesItsLoad() throws Exception
	{
		// every step: Refresh with truncate (and dropped indexes) into a table with a unique index ix_id
		String[][] cases = {
			{ "P1", "libname MY MYSQL user=etl", "connect to MYSQL\n", "server=myhost database=sales\n",
				"(DBMS::Indexes (\"\", \"\", ORDERS))", "drop index &etls_indexName on ORDERS", "delete from ORDERS\n",
				"data MY.ORDERS\n", "(dbnull = (item = YES));", "create UNIQUE index ix_id\n", ") by MYSQL;",
				"disconnect from MYSQL;" },
			{ "P3", "connect to TERADATA\n", "from DBC.IndicesX", "where TableName eq 'ORDERS'",
				"drop index &etls_indexName on ORDERS", "delete from ORDERS ALL\n", "execute (commit) by TERADATA;",
				"index ix_id\n", "(id)\n", "on ORDERS\n", "disconnect from TERADATA;" },
			{ "P4", "libname DZ DB2 ssid=DSN1;", "connect to DB2\n", "ssid=DSN1\n", "from sysibm.sysindexes",
				"where tbname = 'ORDERS'", "delete from ORDERS\n", "create UNIQUE index ix_id\n", "!user=" },
			{ "P5", "connect to DB2\n", "database=SALESDB\n", "from syscat.indexes", "where tabname = 'ORDERS'",
				"drop index &etls_indexName \n", "create UNIQUE index ix_id\n", "disconnect from DB2;" },
			{ "P6", "connect to INFORMIX\n", "delete from ORDERS\n", "data IX.ORDERS\n", "proc append base = IX.ORDERS",
				"!Dropping the indexes", "!Creating the indexes" },
			{ "P7", "connect to SYBASE\n", "compress (table_name || '.' || index_name) as idxname", "truncate table ORDERS\n",
				"create UNIQUE index ix_id\n", "disconnect from SYBASE;" },
			{ "P8", "libname XL EXCEL path=\"/data/sales.xlsx\";", "proc datasets lib = XL nolist nodetails;",
				"data XL.ORDERS;", "proc append base = XL.ORDERS", "!connect to", "!index", "!dbnull" },
			{ "P9", "libname SP SASSPDS \"/spds/sales\" server=spdshost;", "from dictionary.indexes",
				"delete * from SP.ORDERS;", "index create id\n", "!connect to" } };
		for (String[] c : cases)
		{
			String[] parts = new String[c.length - 1];
			System.arraycopy(c, 1, parts, 0, parts.length);
			check(c[0], generate(c[0]), parts);
		}
	}

	@Test
	public void dbmsUpdates() throws Exception
	{
		// BY update (MYSQL's own): the library is reassigned with REREAD_EXPOSURE=YES, then as it was
		String source = generate("P11");
		check("P11", source, "libname MY MYSQL user=etl password=\"{sas002}c2VjcmV0\" server=myhost database=sales REREAD_EXPOSURE=YES;",
			"modify MY.ORDERS\n", "by id;");
		assertTrue(source, source.lastIndexOf("server=myhost database=sales;") > source.indexOf("by id;"));
		// pass-through update: a temporary copy in the database, then SQL run by the DBMS
		source = generate("P12");
		check("P12", source, "connect to TERADATA\n", "create table TD.W", " (bulkload=YES) as \n",
			"update ORDERS as m \n", "insert into ORDERS \n", ") by TERADATA;", "execute (commit) by TERADATA;",
			"disconnect from TERADATA;");
	}

	@Test
	public void dbmsUpdatesMatchTheirKeys() throws Exception
	{
		// a quoted index is found by its name, so its columns are the keys and are not renamed
		check("P13", generate("P13"), "(rename=(item = etls_item\n", "key = \"By Id\"n;", "!id = etls_id");
		check("P16", generate("P16"), "(rename=(item = etls_temp0))", "key = \"By Line\"n;");
		// in SQL by two keys: only rows whose whole key is in the source are updated
		check("P14", generate("P14"), "where exists (select * from &etls_lastTable as t \n", "!in (select distinct");
		// pass-through: the DBMS's SQL names the target by its alias, and the delete joins it
		for (String id : new String[] { "P12", "P15" })
		{
			check(id, generate(id), "where m.id = W", "where exists (select * from ORDERS as m \n", "!.ORDERS.id");
		}
		// the column mapping reads the source with the options the loader set for it
		check("J1", generate("J1"), "from &etls_lastTable (&SYSOPT); \n");
	}
}
