package com.ralnoro.codegen;

import static com.ralnoro.codegen.Repositories.assertContains;
import static com.ralnoro.codegen.DataValidationTest.fails;
import static com.ralnoro.codegen.DataValidationTest.variant;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ExternalFileTest
{
	/**
	 * Jobs that read, write and load external files. J4 reads the file that J2 writes.
	 */
	private static final String PATH = "src/test/resources/file-jobs.xml";

	private static String generate(String id) throws Exception
	{
		return Repositories.source(PATH, id, false);
	}

	// a delimited file with a header record read by a view; the columns map one to one, so the view becomes the target
	@Test
	public void readsADelimitedFile() throws Exception
	{
		String source = generate("A0000013.J1");
		assertContains(source, "   infile \"/in/orders.csv\" delimiter = ';' dsd missover firstobs = 2;\n   attrib id length = 8;\n"
			+ "   attrib day length = 8 format = date9. informat = yymmdd10.;\n   attrib item length = $20;\n"
			+ "   input\n      id\n      day\n      item $;\nrun;\n\n%rcSet(&syserr);");
		// \1 makes the view name equal the data step name. The name is generated, so it is
		// captured and reused for the change statement.
		Matcher m = Pattern.compile("data STAGE\\.(W\\w+) / view = STAGE\\.\\1;").matcher(source);
		assertTrue(source, m.find());
		// One-to-one columns let the view be renamed to the target ORDERS instead of being copied.
		assertContains(source, "change " + m.group(1) + " = ORDERS;");
	}

	// the mapped columns written at fixed positions (widths from the format, else the length); job status and the
	// writer's condition check
	@Test
	public void writesAFixedWidthFile() throws Exception
	{
		// Positions follow the widths: id has format 6., so it takes columns 1 to 6 and item
		// starts at @7. Item has no format, so its length 20 gives $20.
		assertContains(generate("A0000013.J2"), "create view work.mapped as \n      select id length = 8 format = 6.,\n             item length = 20\n",
			"data _null_;\n   set &SYSLAST;\n   file \"/out/orders.txt\" lrecl = 80;\n   put\n      @1 id 6.\n      @7 item $20.;\nrun;",
			"%let etls_table = %nrquote(/out/orders.txt);", "%macro etls_writerCheck; \n\n   %if &trans_rc eq 0 %then\n   %do; ",
			"%put written;");
	}

	// the loader writes the header record before the first row
	@Test
	public void loadsADelimitedFile() throws Exception
	{
		// The header record is written with the file's own ';' delimiter. Only day has a format,
		// so only day gets a :date9. modifier.
		assertContains(generate("A0000013.J3"), "file \"/in/orders.csv\" delimiter = ';' dsd;\n   if _n_ = 1 then\n      put 'id;day;item';\n"
			+ "   put\n      id\n      day :date9.\n      item;\nrun;");
	}

	// a fixed-width file read at positions; the file is on another server, so a table is made, not a view
	@Test
	public void readsAFixedWidthFileFromAnotherServer() throws Exception
	{
		String source = generate("A0000013.J4");
		assertContains(source, "infile \"/out/orders.txt\" lrecl = 80 truncover;", "   input\n      @1 id 6.\n      @7 item $20.;\n",
			"create table STAGE.ORDERS as");
		// A file on another server cannot back a view, so no "/ view =" may appear anywhere.
		assertFalse(source, source.contains("/ view ="));
	}

	// a hex delimiter is written as a literal and decoded in the header record
	@Test
	public void hexDelimiter() throws Exception
	{
		// variant swaps the delimiter property's default value in J3. The expected header shows
		// the decoded delimiter, while the file statement keeps the hex literal.
		String source = variant(PATH, "A0000013.J3", "DefaultValue=\";\"", "DefaultValue=\"'7c'X\"").getSource();
		assertContains(source, "delimiter = '7c'x dsd;", "put 'id|day|item';");
	}

	// the reader needs an external file source; the writer an external file target; other steps no external file
	@Test
	public void wrongEndsFail() throws Exception
	{
		// Replacing each step's external end with the physical table T1 must stop generation with
		// the message of that role.
		fails(variant(PATH, "A0000013.J1", "<ExternalTable ObjRef=\"A0000013.E1\"/></ClassifierSources>",
			"<PhysicalTable ObjRef=\"A0000013.T1\"/></ClassifierSources>"), "The source of the file reader is not an external file.");
		fails(variant(PATH, "A0000013.J2", "<ExternalTable ObjRef=\"A0000013.E2\"/></ClassifierTargets>",
			"<PhysicalTable ObjRef=\"A0000013.T1\"/></ClassifierTargets>"), "The target of the transformation is not a table.");
		// Without its FileReader role, J4 is an ordinary transformation, and an external file may
		// not be its source.
		fails(variant(PATH, "A0000013.J4", "TransformRole=\"FileReader\"", ""), "An external file cannot be the source of this transformation.");
	}

	// the loader's DATA step may be asked for before anything else has built the file's model
	@Test
	public void loaderDataStepFirst() throws Exception
	{
		// A bare generator with only its metadata set: no request or prior step has built the
		// file's model.
		ExternalTableCG tableCG = new ExternalTableCG();
		tableCG.setMetadataClass(Repositories.find(Repositories.open(PATH), "A0000013.E2"));
		assertContains(tableCG.getLoaderDataStep(), "data _null_;\n   set &SYSLAST;\n   file \"/out/orders.txt\" lrecl = 80;\n");
	}
}
