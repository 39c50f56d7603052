package com.ralnoro.codegen;

import static com.ralnoro.codegen.Repositories.assertContains;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SplitterTest
{
	/**
	 * Shared with ExtractTest, which generates this repository's row selectors on their own.
	 */
	static final String REPOSITORY = "src/test/resources/transform-splitter.xml";

	// a row selection condition (if ... then output), a custom condition (as written) and all rows (output, its
	// condition unused); only the target with fewer columns than the source is mapped afterwards; the target in
	// another library gets its libname and is deleted from its own library
	@Test
	public void splitsOneSourceIntoThreeTargets() throws Exception
	{
		String source = Repositories.source(REPOSITORY, "D0000001.J1", false);
		// Deletes are grouped per library: BIG and EAST in ORD, ALL in AUD, for which a libname is
		// written.
		assertContains(source, "libname AUD BASE \"/data/audit\";\n",
			"proc datasets lib=ORD nolist nowarn memtype = (data view);\n   delete BIG;\n   delete EAST;\nquit;\n\n"
				+ "proc datasets lib=AUD nolist nowarn memtype = (data view);\n   delete ALL;\nquit;",
			"data ORD.BIG\n     ORD.EAST\n     AUD.ALL;\n   set &SYSLAST;\n   if amount > 100 then \n      output ORD.BIG;\n"
				+ "   if region = 'E' then output ORD.EAST;\n   output AUD.ALL;\nrun;",
			"create view work.etls_mapped as \n      select id length = 8,\n             amount length = 8\n         from ORD.BIG;",
			"data ORD.BIG; \n   set work.etls_mapped; \nrun;");
		// The all-rows target outputs every row, so its amount > 0 condition must not appear.
		assertFalse(source, source.contains("amount > 0"));
		// Only BIG has fewer columns than the source, so it alone is read back for mapping.
		assertFalse(source, source.contains("from ORD.EAST") || source.contains("from AUD.ALL"));
	}
}
