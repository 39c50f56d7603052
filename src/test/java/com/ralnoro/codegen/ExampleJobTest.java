package com.ralnoro.codegen;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExampleJobTest
{
	@Test
	public void generatesTheExampleJob() throws Exception
	{
		String source = Repositories.source("example/repository.xml", "A0000001.J0000001", false);
		assertTrue(source, source.contains("* Job:          Load active customers"));
		assertTrue(source, source.contains("libname SALES BASE \"/data/sales\";"));
		assertTrue(source, source.contains("create view SALES.ACTIVE_CUSTOMERS as"));
		assertTrue(source, source.contains("(upcase(name)) as name_upper length = 40"));
		assertTrue(source, source.contains("where status = 'A'"));
	}
}
