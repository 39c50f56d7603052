package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.workspace.WsAppServer;

// Job 17: requests that cannot be generated end in a CODEGEN ERROR comment block and rc -1.
public class ErrorsTest
{
	/**
	 * Repository whose steps each fail in a different way; every test here expects an aborted
	 * request.
	 */
	private static final String REPOSITORY = "src/test/resources/errors-steps.xml";
	private static final String BANGS = "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!";

	/**
	 * An aborted request has rc -1, holds a CODEGEN ERROR block and ends with the abort note. The
	 * source is the assertion message, so a failure shows the generated code.
	 */
	private static void assertAborted(CodegenRequest request, String message)
	{
		String source = request.getSource();
		assertEquals(source, -1, request.getRC());
		assertTrue(source, source.contains(" * CODEGEN ERROR ") && source.endsWith("/* Code generation was aborted. */ \n"));
		assertEquals(message, request.getErrorMessage());
	}

	@Test
	public void errorsAbortWithACodegenErrorBlock() throws Exception
	{
		CMetadata step = Repositories.find(Repositories.open(REPOSITORY), "A0000017.P0000001");
		// Built by hand with no application server, so doCodegen stops before the step itself is
		// looked at.
		CodegenRequest request = new CodegenRequest(step, (WsAppServer)null, CodegenRequest.GENAll, CodegenRequest.SYNCHRONOUS);
		request.doCodegen();
		assertAborted(request, "No application server is defined for this request, so no code can be generated.");
		CodegenRequest noInputs = Repositories.generate(REPOSITORY, "A0000017.P0000001");
		// The same step with its repository's server now reaches its own error: it has no inputs.
		assertAborted(noInputs, "No inputs: The transformation has no inputs.");
		// the block names the step and its transformation, the error type and the message, each line 80 wide
		String expected = "\n/*" + BANGS + "* \n" + line("CODEGEN ERROR") + line("")
			+ line(String.format("%-57s%s", "Step:         No inputs", "A0000017.P0000001")) + line("Transform:    Extract")
			+ line("") + line("Error type:   Code generation error") + " *" + BANGS + "* \n" + line("")
			+ line("The transformation has no inputs.") + line("") + " *" + BANGS + "*/ \n\n"
			+ "/* Code generation was aborted. */ \n";
		// endsWith, not contains: nothing may be generated after the error block.
		assertTrue(noInputs.getSource(), noInputs.getSource().endsWith(expected));
		assertAborted(Repositories.generate(REPOSITORY, "A0000017.P0000002"), "No outputs: The transformation has no outputs.");
		assertAborted(Repositories.generate(REPOSITORY, "A0000017.P0000003"), "Unknown plug-in: The code generator class "
			+ "com.ralnoro.wadmin.visuals.NoSuchPlugin of the transformation could not be loaded.");
	}

	// A table outside any library is named in the error.
	@Test
	public void tableInNoLibraryIsReported() throws Exception
	{
		assertAborted(Repositories.generate(REPOSITORY, "A0000017.P0000004"), "No library: The table LOOSE is not in a library.");
	}

	// A generator class that exists but cannot be instantiated is reported as for a missing one.
	@Test(timeout = 10000)
	public void generatorThatCannotBeInstantiatedIsReported() throws Exception
	{
		// TreeCG, declared abstract at the end of this file, stands for a generator that exists
		// but cannot be instantiated. The message names that class.
		assertAborted(Repositories.generate(REPOSITORY, "A0000017.Y0000001"), "No code generator exists for this kind of object: TreeCG");
	}

	// An element of a delete list that is neither a table name nor a table is passed over.
	@Test(timeout = 10000)
	public void tableDeleteSkipsAnElementThatIsNoTable() throws Exception
	{
		CodegenRequest request = new CodegenRequest(Repositories.find(Repositories.open(REPOSITORY), "A0000017.P0000001"),
			(WsAppServer)null, CodegenRequest.GENAll, CodegenRequest.SYNCHRONOUS);
		// Only the strings are table names: "work.a" and "work.b" become deletes of a and b in one
		// proc datasets for library work. The Integer produces no line.
		request.genTableDelete(Arrays.asList("work.a", Integer.valueOf(1), "work.b"));
		assertEquals("proc datasets lib=work nolist nowarn memtype = (data view);\n   delete a;\n   delete b;\nquit;\n\n",
			request.getSource());
	}

	/**
	 * One 80-column row of the error block: " * ", the text padded to 74, then " * ". For example,
	 * the step row pads "Step:         No inputs" to 57 and adds the 17-character Id, 74 in all.
	 */
	private static String line(String text)
	{
		return String.format(" * %-74s * \n", text);
	}
}

// The generator of a Tree: one that cannot be instantiated.
abstract class TreeCG extends CodeGenRoot
{
}
