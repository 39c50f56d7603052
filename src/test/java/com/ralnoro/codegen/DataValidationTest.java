package com.ralnoro.codegen;

import static com.ralnoro.codegen.Repositories.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import org.junit.Test;

public class DataValidationTest
{
	private static final String PATH = "src/test/resources/dv-jobs.xml";
	private static final String JOB = "A0000011.J1";

	// Generates the object from a copy of the repository file with each text replaced by the one after it.
	static CodegenRequest variant(String path, String id, String... fromTo) throws Exception
	{
		String xml = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		for (int i = 0; i < fromTo.length; i += 2)
		{
			assertTrue(fromTo[i], xml.contains(fromTo[i]));
			xml = xml.replace(fromTo[i], fromTo[i + 1]);
		}
		File file = File.createTempFile("variant", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return Repositories.generate(file.getPath(), id);
	}

	static void fails(CodegenRequest request, String message)
	{
		assertEquals(request.getSource(), -1, request.getRC());
		assertTrue(request.getErrorMessage(), request.getErrorMessage().endsWith(message));
	}

	// custom rule (expression if true, translation else), missing value changed, invalid value moved to the error
	// table, duplicates abort, the exceptions report saved to a file
	@Test
	public void validatesTheOrders() throws Exception
	{
		String source = Repositories.source(PATH, JOB, false);
		assertContains(source, "if (amount lt 0) then \n      do; \n         amount = -amount;",
			"label = name; \n      fmtName = \"$_0cFMT\";", "state = put(state, $_0cFMT.); \n         if state eq 'XX' then",
			"if (amount eq .) then", "set STAGE.STATES end = eof;", "etls_valid_flg = input(state, _0iFMT.);",
			"if (i_move) then \n         output work.etls_Errors;", "proc append base = STAGE.ORDER_ERRORS",
			"if not (first.id and \n              last.id) then", "i_abort=1;", "abort return 8000;",
			"filename report \"/logs/orders.lst\";", "%makeReport; \n", "%etls_Validate;");
		assertTrue(source, Pattern.compile("amount = +0;").matcher(source).find());
	}

	// the actions decide the outputs: without a move no error rows; abort and change on missing and invalid values;
	// a move by a custom rule or duplicate check writes the error table, its name resolved when it holds &DATE
	@Test
	public void actionsDecideErrorRowsAndAbort() throws Exception
	{
		String source = variant(PATH, JOB, "DefaultValue=\"CHANGE\"", "DefaultValue=\"ABORT\"",
			"DefaultValue=\"MOVE\"", "DefaultValue=\"CHANGE\"", "<FeatureTargets><Column ObjRef=\"A0000011.C2\"/></FeatureTargets>",
			"<FeatureTargets><Column ObjRef=\"A0000011.C2\"/></FeatureTargets><SourceCode><TextStore Id=\"A0000011.X9\" "
				+ "Name=\"e\" StoredText=\"'NA'\"/></SourceCode>").getSource();
		assertContains(source, "retain i_abort &m_abort; \n", "i_excp = 1;\n         i_abort = 1;", "state = 'NA';",
			"x_action = \"Change value to 'NA'\";");
		assertFalse(source, source.contains("work.etls_Errors") || source.contains("ORDER_ERRORS"));

		source = variant(PATH, JOB, "DefaultValue=\"MOVE\"", "DefaultValue=\"CHANGE\"", "Name=\"Action\" DefaultValue=\"ABORT\"",
			"Name=\"Action\" DefaultValue=\"MOVE\"", "Name=\"Action\" DefaultValue=\"NOTHING\">", "Name=\"Action\" DefaultValue=\"MOVE\">",
			"STAGE.ORDER_ERRORS", "STAGE.ERR_&amp;DATE").getSource();
		assertContains(source, "call symput(\"DATE\", put(datepart(&runTime), date7.));", "i_excp = 1; \n         i_move = 1;",
			"if first.id then \n            output STAGE.VALID_ORDERS;", "proc append base = STAGE.ERR_&DATE");
		assertFalse(source, source.contains("i_abort"));
	}

	// NoReport: no exceptions table nor report; other reports by email; no rules at all: the rows are copied
	@Test
	public void reportsAndNoRules() throws Exception
	{
		String source = variant(PATH, JOB, "DefaultValue=\"SaveReport\"", "DefaultValue=\"NoReport\"").getSource();
		assertContains(source, "proc sort data = &etls_Source out = work.etls_Source;");
		assertFalse(source, source.contains("etls_Exceptions") || source.contains("%macro makeReport"));

		source = variant(PATH, JOB, "DefaultValue=\"SaveReport\"", "DefaultValue=\"EmailReport\"").getSource();
		assertContains(source, "filename report email \"/logs/orders.lst\" subject=");

		source = variant(PATH, JOB, "Condition=\"Missing\"", "", "Condition=\"Invalid\"", "", "Condition=\"Duplicate\"", "",
			"Condition=\"Custom\"", "").getSource();
		assertContains(source, "data STAGE.VALID_ORDERS;\n   set &SYSLAST; \nrun;");
		assertFalse(source, source.contains("etls_Validate"));
	}

	// a duplicate check against the target needs a later step's table; an invalid value check needs a lookup column
	@Test
	public void rulesWithoutTheirTablesFail() throws Exception
	{
		fails(variant(PATH, JOB, "DefaultValue=\"SOURCE\"", "DefaultValue=\"TARGET\""), "The data validation has no target table.");
		fails(variant(PATH, JOB, "TransformRole=\"Lookup\"", ""), "An invalid value check has no lookup table.");
	}

	// a custom rule that aborts when true and moves the rows when false fills the error table
	@Test
	public void customRuleMovesOnFalseAndAbortsOnTrue() throws Exception
	{
		String source = variant(PATH, JOB, "DefaultValue=\"MOVE\"", "DefaultValue=\"CHANGE\"",
			"R8\" Name=\"Action\" DefaultValue=\"NOTHING\"", "R8\" Name=\"Action\" DefaultValue=\"ABORT\"",
			"R10\" Name=\"Action\" DefaultValue=\"NOTHING\"", "R10\" Name=\"Action\" DefaultValue=\"MOVE\"").getSource();
		assertContains(source, "     work.etls_Errors\n", "i_move = 0;\n", "i_move = 1; \n", "proc append base = STAGE.ORDER_ERRORS");
	}

	// a duplicate check against the target passes over a later step without a physical target to the next one
	@Test
	public void duplicatesAgainstATargetOfALaterStep() throws Exception
	{
		String step = "<TransformationStep Id=\"A0000011.P%1$s\" Name=\"%1$s\"><Properties><Property Id=\"A0000011.R2%1$s\" Name=\"CLASS\" "
			+ "PropertyName=\"CLASS\" DefaultValue=\"com.ralnoro.wadmin.visuals.SASExtract\"/></Properties><Transformations><ClassifierMap "
			+ "Id=\"A0000011.M%1$s\" Name=\"%1$s\"><ClassifierTargets><%2$s ObjRef=\"A0000011.%3$s\"/></ClassifierTargets></ClassifierMap>"
			+ "</Transformations></TransformationStep>";
		String source = variant(PATH, JOB, "DefaultValue=\"SOURCE\"", "DefaultValue=\"TARGET\"", "</Repository>",
			"<WorkTable Id=\"A0000011.W1\" Name=\"w\" SASTableName=\"W1\"/><StepPrecedence Id=\"A0000011.D1\" Name=\"1\"><Predecessors>"
				+ "<TransformationStep ObjRef=\"A0000011.P1\"/></Predecessors><Successors>" + String.format(step, 2, "WorkTable", "W1")
				+ String.format(step, 3, "PhysicalTable", "T3") + "</Successors></StepPrecedence></Repository>").getSource();
		assertContains(source, "from STAGE.STATES as t");
	}

	// a custom rule's assignment with an empty expression is read as a translation and reports its missing table
	@Test
	public void emptyAssignmentExpressionFails() throws Exception
	{
		fails(variant(PATH, JOB, "StoredText=\"-amount\"", "StoredText=\"\""), "A translation has no translation table.");
	}

	// the error table's name ends where its data set options start, with or without a blank between
	@Test
	public void errorTableNameBeforeItsOptions() throws Exception
	{
		CodegenRequest request = Repositories.generate(PATH, JOB);
		ValidationUtil.genUpdateErrorTable(request, "work.errs(drop = x_row)", "STAGE.ORDER_ERRORS");
		assertContains(request.getSource(), "data work.errs; \n", "set work.errs; \n", "data = work.errs(drop = x_row) force;");
	}
}
