package com.ralnoro.codegen;

import static com.ralnoro.codegen.DataValidationTest.variant;
import static com.ralnoro.codegen.Repositories.assertContains;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MacroTest
{
	// CLASS names a macro (role ESMACRO): MacroLoader; output port: _OUTPUT; options; column lists (comma
	// separated for an SQL one, the keep list blank separated); the call template from the prototype
	@Test
	public void callsTheMacro() throws Exception
	{
		// The macro repository, generated whole, must succeed before its source is searched.
		CodegenRequest request = Repositories.generate("src/test/resources/transform-macro.xml", "F0000001.J1");
		assertEquals(request.getErrorMessage(), 0, request.getRC());
		// Values set with %let come out in order: port, options, column lists, keep list, then the
		// call and one rcSet each for syserr, sysrc and sqlrc.
		assertContains(request.getSource(), "%let SYSLAST = %nrquote(SALES.SALES);",
			"%let _OUTPUT = %nrquote(SALES.SUMMARY); \n\nproc datasets lib = SALES nolist nowarn memtype = (data view);\n   delete SUMMARY;",
			"%let minimum = %nrquote(100);\n%let byvars = region amount;\n%let sumvars = region, amount;\n",
			"%let keep = region total;\n\n%summarize(data=&SYSLAST, out=&_OUTPUT, by=&byvars, min=&minimum);\n"
				+ "%rcSet(&syserr); \n%rcSet(&sysrc); \n%rcSet(&sqlrc);");
	}

	// a column list after an SQL one is blank separated again
	@Test
	public void listAfterAnSqlListIsBlankSeparated() throws Exception
	{
		// Adds the property outvars after the existing ones, so its list directly follows the SQL
		// list sumvars.
		String source = variant("src/test/resources/transform-macro.xml", "F0000001.J1", "</Properties>\n                  </PropertySet>",
			"<Property Id=\"F0000001.R5\" Name=\"outvars\" PropertyRole=\"OUTPUTS\"><SpecTargetTransformations>"
				+ "<Transformation ObjRef=\"F0000001.V1\"/></SpecTargetTransformations></Property></Properties>\n                  </PropertySet>").getSource();
		// The separator must reset to blanks: "region amount", not "region, amount".
		assertContains(source, "%let sumvars = region, amount;\n%let outvars = region amount;\n");
	}
}
