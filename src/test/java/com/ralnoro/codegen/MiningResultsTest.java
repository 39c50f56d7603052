package com.ralnoro.codegen;

import static com.ralnoro.codegen.Repositories.assertContains;
import static com.ralnoro.codegen.DataValidationTest.fails;
import static com.ralnoro.codegen.DataValidationTest.variant;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MiningResultsTest
{
	/**
	 * One mining results job, J1, changed per test through variant.
	 */
	private static final String PATH = "src/test/resources/mining-jobs.xml";
	private static final String JOB = "A0000012.J1";

	// the model's inputs mapped from the source (a view named after the model's input table), the other matching
	// columns passed through; the scoring view sets the generated key and date columns and runs the score code
	@Test
	public void scoresWithTheModelCodeAndKey() throws Exception
	{
		CodegenRequest request = Repositories.generate(PATH, JOB);
		assertEquals(request.getErrorMessage(), 0, request.getRC());
		// The model's inputs are renamed to its names (age to AGE, income to INC) and the other
		// matching column id is passed through. The scoring view keeps id, the score and the three
		// generated columns.
		assertContains(request.getSource(), "delete SCORES;",
			"create view work.MODEL_INPUTS as \n      select age as AGE length = 8,\n             income as INC length = 8,\n"
				+ "             id\n         from &SYSLAST;",
			"data MART.SCORES\n        (keep = id P_BAD model_key score_date score_dt) \n    / view = MART.SCORES; \n\n   set &SYSLAST; \n",
			"model_key = \"CREDIT01\";\n   score_date = date();\n   score_dt = datetime();\n",
			"P_BAD = 1 / (1 + exp(-(0.02 * AGE - 0.0001 * INC)));\nrun; \n%rcSet(&syserr);");
	}

	// the source's input options go on the set statement, the target's output options after its keep list
	@Test
	public void tableOptionsGoOnTheScoringStep() throws Exception
	{
		// Pairs of search and replacement text: an INPUT option goes on the source table, an
		// OUTPUT option on the target.
		String source = variant(PATH, JOB, "SASTableName=\"CUSTOMERS\">", "SASTableName=\"CUSTOMERS\"><Properties><Property Id=\"A0000012.O1\" "
			+ "PropertyName=\"AdditionalOptions\" PropertyRole=\"INPUT\" DefaultValue=\"obs=10\"/></Properties>",
			"SASTableName=\"SCORES\">", "SASTableName=\"SCORES\"><Properties><Property Id=\"A0000012.O2\" "
			+ "PropertyName=\"AdditionalOptions\" PropertyRole=\"OUTPUT\" DefaultValue=\"compress=yes\"/></Properties>").getSource();
		// compress=yes closes the keep list's options, and obs=10 follows &SYSLAST on the set
		// statement.
		assertContains(source, "score_dt\n         compress=yes) \n", "set &SYSLAST (obs=10); \n");
	}

	// no model, a model input without a mapping, a model without inputs or without score code
	@Test
	public void modelErrors() throws Exception
	{
		// Each variant removes one piece of the model's metadata, and the step must fail with its
		// message.
		fails(variant(PATH, JOB, "<SourceSpecifications><MiningResult ObjRef=\"A0000012.R1\"/></SourceSpecifications>", ""),
			"No mining model was found for the mining results.");
		fails(variant(PATH, JOB, "<FeatureTargets><Column ObjRef=\"A0000012.C10\"/></FeatureTargets>", ""),
			"A required input of the mining model has no column mapping.");
		fails(variant(PATH, JOB, "<TransformationSources><PhysicalTable ObjRef=\"A0000012.T3\"/></TransformationSources>", ""),
			"The mining model has no required inputs.");
		// Renaming SourceCodes to Notes hides the score code while keeping its content in the
		// file.
		fails(variant(PATH, JOB, "<SourceCodes>", "<Notes>", "</SourceCodes>", "</Notes>"), "The mining model has no score code.");
	}

	// a model without a Key extension leaves the generated key column blank
	@Test
	public void modelWithoutKey() throws Exception
	{
		// With the Key extension removed, generation still succeeds and writes an empty string.
		CodegenRequest request = variant(PATH, JOB, "<Extensions><Extension Id=\"A0000012.XK\" Name=\"Key\" Value=\"CREDIT01\"/></Extensions>", "");
		assertEquals(request.getErrorMessage(), 0, request.getRC());
		assertContains(request.getSource(), "model_key = \"\";\n");
	}
}
