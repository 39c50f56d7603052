package com.ralnoro.codegen;

import static com.ralnoro.codegen.Repositories.assertContains;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SplitterTest
{
	static final String REPOSITORY = "src/test/resources/transform-splitter.xml";

	// a row selection condition (if ... then output), a custom condition (as written) and all rows (output, its
	// condition unused); only the target with fewer columns than the source is mapped afterwards
	@Test
	public void splitsOneSourceIntoThreeTargets() throws Exception
	{
		String source = Repositories.source(REPOSITORY, "D0000001.J1", false);
		assertContains(source, "delete BIG;\n   delete EAST;\n   delete ALL;",
			"data ORD.BIG\n     ORD.EAST\n     ORD.ALL;\n   set &SYSLAST;\n   if amount > 100 then \n      output ORD.BIG;\n"
				+ "   if region = 'E' then output ORD.EAST;\n   output ORD.ALL;\nrun;",
			"create view work.etls_mapped as \n      select id length = 8,\n             amount length = 8\n         from ORD.BIG;",
			"data ORD.BIG; \n   set work.etls_mapped; \nrun;");
		assertFalse(source, source.contains("amount > 0"));
		assertFalse(source, source.contains("from ORD.EAST") || source.contains("from ORD.ALL"));
	}
}
