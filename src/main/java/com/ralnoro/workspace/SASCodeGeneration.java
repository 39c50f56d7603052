package com.ralnoro.workspace;

import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.ServerContext;

import java.util.ArrayList;
import java.util.List;

// Text helpers of the SAS code generator: comments, column lists, column attributes,
// macro values and the return-code macros.
public class SASCodeGeneration
{
	private static final int LINE_LENGTH = 80;

	public SASCodeGeneration()
	{
	}

	// Makes a value safe in %let, %str(...) and %nrquote(...): quotes, parentheses and ';' are
	// %str-quoted, '%' and '&' are %nrstr-quoted so they are not resolved.
	public String escapeMacroValue(String value)
	{
		if (value == null)
		{
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\'': case '"': case '(': case ')':
					sb.append("%str(%").append(c).append(")");
					break;
				case ';':
					sb.append("%str(;)");
					break;
				case '%':
					sb.append("%nrstr(%%)");
					break;
				case '&':
					sb.append("%nrstr(&)");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	// attribStatement: DATA step form ("attrib NAME length = $8 ..."), else the PROC SQL column
	// form ("NAME length = 8 ..."); lengthOnly: no format, informat, label; endStatement: ends
	// with "; \n"; withName: the column name (and the attrib keyword) is written.
	public String getAttrib(Column column, boolean attribStatement, boolean lengthOnly, boolean endStatement, boolean withName, boolean quoting)
	{
		StringBuffer sb = new StringBuffer();
		if (withName)
		{
			if (attribStatement)
			{
				sb.append("attrib ");
			}
			sb.append(columnName(column.getSASColumnName(), quoting, false));
		}
		int length = column.getSASColumnLength();
		if (length > 0)
		{
			boolean character = "C".equalsIgnoreCase(column.getSASColumnType());
			sb.append(" length = ").append(attribStatement && character ? "$" : "").append(length);
		}
		if (!lengthOnly)
		{
			String format = column.getSASFormat();
			if (format != null && format.trim().length() > 0)
			{
				sb.append(" format = ").append(format.trim());
			}
			String informat = column.getSASInformat();
			if (informat != null && informat.trim().length() > 0)
			{
				sb.append(" informat = ").append(informat.trim());
			}
			String label = column.getDesc();
			if (label != null && label.trim().length() > 0)
			{
				sb.append(" label = '").append(label.trim().replaceAll("'", "''")).append("'");
			}
		}
		if (endStatement)
		{
			sb.append("; \n");
		}
		return sb.toString();
	}

	public StringBuffer getMetadataMacrosAndOptions(CMetadata object, ServerContext context, boolean codeGenLog, String dataWarehouse, String physicalPath) throws MdException
	{
		StringBuffer sb = new StringBuffer();
		String type = object.getCMetadataType();
		String prefix = "etls_" + Character.toLowerCase(type.charAt(0)) + type.substring(1);
		addLet(sb, prefix + "Name", object.getName());
		if (object instanceof Root)
		{
			addLet(sb, prefix + "Desc", ((Root)object).getDesc());
		}
		if (context != null)
		{
			addLet(sb, "etls_server", context.getName());
		}
		addLet(sb, "etls_dataWarehouse", dataWarehouse);
		addLet(sb, "etls_physicalPath", physicalPath);
		sb.append("\n");
		if (codeGenLog)
		{
			// log the code that the macros generate and the macro variables they resolve
			sb.append("options mprint mlogic symbolgen; \n\n");
		}
		if (object instanceof AbstractTransformation)
		{
			String options = new OptionsPropertyHandler((AbstractTransformation)object).getOptionsString("System");
			if (options.length() > 0)
			{
				sb.append("options ").append(options).append("; \n\n");
			}
		}
		return sb;
	}

	public StringBuffer getMetadataMacrosAndOptions(CMetadata object, ServerContext context, boolean codeGenLog) throws MdException
	{
		return getMetadataMacrosAndOptions(object, context, codeGenLog, null, null);
	}

	private void addLet(StringBuffer sb, String name, String value)
	{
		if (value != null && value.trim().length() > 0)
		{
			sb.append("%let ").append(name).append(" = %nrquote(").append(escapeMacroValue(value.trim())).append("); \n");
		}
	}

	// The call of the return-code macro of getReturnCodeSetup; checkCurrent: the last check of
	// a group, which ends it with a blank line.
	public String getRCSetCall(String variable, boolean checkCurrent)
	{
		return "%rcSet(" + variable + "); \n" + (checkCurrent ? "\n" : "");
	}

	// job_rc keeps a value already set (e.g. by %syslput in a parallel task), trans_rc and sqlrc
	// start at 0; %rcSet raises both codes to a higher value.
	public String getReturnCodeSetup()
	{
		return "%global job_rc trans_rc sqlrc; \n"
			+ "%let job_rc = %eval(0&job_rc); \n"
			+ "%let trans_rc = 0; \n"
			+ "%let sqlrc = 0; \n\n"
			+ "%macro rcSet(error); \n"
			+ "   %if (&error gt &trans_rc) %then \n"
			+ "      %let trans_rc = &error; \n"
			+ "   %if (&error gt &job_rc) %then \n"
			+ "      %let job_rc = &error; \n"
			+ "%mend rcSet; \n\n";
	}

	// Space separated names of the table's columns, wrapped at the line length.
	public String makeColumnList(DataTable table, String format, boolean quoting, String indent) throws MdException
	{
		return makeColumnList(table.getColumns(), false, format, false, " ", "", quoting, indent);
	}

	public String makeColumnList(DataTable table, boolean withDataType, String format, boolean forSelect, String separator, String additional, boolean quoting, String indent) throws MdException
	{
		return makeColumnList(table.getColumns(), withDataType, format, forSelect, separator, additional, quoting, indent);
	}

	// columns: Column objects or SAS column names; format: the text a wrapped line starts with (its
	// length is where the list starts); forSelect: names for native DBMS SQL (double quoted when
	// quoting); additional: a table alias put before each name; withDataType is not applied (its
	// one caller, DBMSSTORE.genSingleIndex, needs bare names for an index column list).
	public String makeColumnList(List columns, boolean withDataType, String format, boolean forSelect, String separator, String additional, boolean quoting, String indent) throws MdException
	{
		String sep = separator.trim();
		String start = indent == null ? "" : indent;
		StringBuffer sb = new StringBuffer();
		int lineLength = start.length() + format.length();
		for (int i = 0; i < columns.size(); i++)
		{
			Object item = columns.get(i);
			String name = item instanceof Column ? ((Column)item).getSASColumnName() : String.valueOf(item);
			String text = columnName(name, quoting, forSelect);
			if (additional != null && additional.length() > 0)
			{
				text = additional + "." + text;
			}
			if (i > 0)
			{
				sb.append(sep);
				if (lineLength + sep.length() + 1 + text.length() > LINE_LENGTH)
				{
					sb.append("\n").append(format);
					lineLength = start.length() + format.length();
				}
				else
				{
					sb.append(" ");
					lineLength += sep.length() + 1;
				}
			}
			sb.append(text);
			lineLength += text.length();
		}
		return sb.toString();
	}

	// Quoted as SAS writes a name literal, or, for native DBMS SQL, always double quoted.
	private static String columnName(String name, boolean quoting, boolean forDbms)
	{
		return quoting ? DBMSNamesUtil.getQuotedString(name, forDbms) : name;
	}

	// A /* ... */ comment; long text is wrapped onto further lines.
	public String makeComment(String text)
	{
		String clean = text == null ? "" : text.replaceAll("\\*/", "* /").replaceAll("/\\*", "/ *");
		List lines = splitString(clean, LINE_LENGTH - 6, true);
		StringBuffer sb = new StringBuffer("/* ");
		for (int i = 0; i < lines.size(); i++)
		{
			if (i > 0)
			{
				sb.append("\n   ");
			}
			sb.append(lines.get(i));
		}
		return sb.append(" */ \n").toString();
	}

	// A valid format name from the prefix (e.g. "$") and the text: letters, digits and '_',
	// not starting or ending with a digit, at most 32 characters.
	public String makeFormatName(String text, String prefix)
	{
		String dollar = prefix != null && prefix.startsWith("$") ? "$" : "";
		String name = ((prefix == null ? "" : prefix.substring(dollar.length())) + text).replaceAll("[^A-Za-z0-9_]", "_");
		if (name.length() == 0 || Character.isDigit(name.charAt(0)))
		{
			name = "_" + name;
		}
		if (name.length() > 31 - dollar.length())
		{
			name = name.substring(0, 31 - dollar.length());
		}
		if (Character.isDigit(name.charAt(name.length() - 1)))
		{
			name = name + "_";
		}
		return dollar + name;
	}

	// Pads each string with blanks to one more than the longest, so that text set after them starts in one column.
	public List padStrings(List strings)
	{
		int max = 0;
		for (int i = 0; i < strings.size(); i++)
		{
			max = Math.max(max, String.valueOf(strings.get(i)).length());
		}
		List padded = new ArrayList(strings.size());
		for (int i = 0; i < strings.size(); i++)
		{
			String s = String.valueOf(strings.get(i));
			padded.add(s + repeat(" ", max + 1 - s.length()));
		}
		return padded;
	}

	public String repeat(String text, int times)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < times; i++)
		{
			sb.append(text);
		}
		return sb.toString();
	}

	// Lines of at most maxLength characters; splitOnWords breaks at the last blank of a line
	// (a word longer than a line is cut), else at maxLength. Line breaks in the text are kept.
	public List splitString(String text, int maxLength, boolean splitOnWords)
	{
		List lines = new ArrayList();
		if (text == null || text.length() == 0)
		{
			return lines;
		}
		int max = Math.max(1, maxLength);
		String[] parts = text.replaceAll("\r", "").split("\n", -1);
		for (int p = 0; p < parts.length; p++)
		{
			String rest = splitOnWords ? parts[p].trim() : parts[p];
			if (rest.length() == 0)
			{
				lines.add("");
			}
			while (rest.length() > 0)
			{
				if (rest.length() <= max)
				{
					lines.add(rest);
					break;
				}
				int cut = max;
				if (splitOnWords)
				{
					int blank = rest.lastIndexOf(' ', max);
					if (blank > 0)
					{
						cut = blank;
					}
				}
				lines.add(splitOnWords ? rest.substring(0, cut).trim() : rest.substring(0, cut));
				rest = splitOnWords ? rest.substring(cut).trim() : rest.substring(cut);
			}
		}
		return lines;
	}

	// The lines of splitString joined by a line break and newLineString; trimWhiteSpace trims each line and
	// writes it as a quoted string, the form a put statement needs (CodegenRequest.genPutStatement; %put passes false).
	public String splitString(String text, int maxLength, boolean splitOnWords, String newLineString, boolean trimWhiteSpace)
	{
		List lines = splitString(text, maxLength, splitOnWords);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
		{
			if (i > 0)
			{
				sb.append("\n").append(newLineString);
			}
			String line = (String)lines.get(i);
			sb.append(trimWhiteSpace ? "\"" + line.trim().replace("\"", "\"\"") + "\"" : line);
		}
		return sb.toString();
	}
}
