package com.ralnoro.workspace.metadata;

import com.ralnoro.codegen.CodegenException;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.File;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.OptionsPropertyHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * The definition of an external file (an ExternalTable, its owning File and its columns) and the
 * DATA steps that read the file into a SAS table and write a SAS table to the file.
 *
 * File options are the ExternalTable's Properties (PropertyName, value in DefaultValue):
 *   FileType     DELIMITED (default) or FIXED (columns one after the other, each as wide as its
 *                informat/format, else its SASColumnLength)
 *   Delimiter    the delimiter of a delimited file, default ","; TAB or a hex literal such as '09'x
 *   FirstRecord  the number of the first data record, default 1; records before it are a header
 *                (the writer puts the column names there)
 *   LRECL        the logical record length, default the server's
 * Case-sensitive and special-character column names: DBMSNamesPropertyHandler, as for other tables.
 */
public class EFIDataModel
{
	private static final String FIXED = "FIXED";
	private static final String INDENT = "   ";
	private static final Pattern WIDTH = Pattern.compile("^\\$?(?:[A-Za-z_][A-Za-z0-9_]*?)?(\\d+)\\.\\d*$");

	private ExternalTable m_table;
	private DataTable m_classifierSource;
	private boolean m_pfdPopulatedStore;
	private boolean m_createView = true;
	private String m_fileOptions = "";

	// the store, filled by populateStore
	private String m_fileName = "";
	private List m_columns = new ArrayList();
	private boolean m_fixed;
	private String m_delimiter = ",";
	private int m_firstRecord = 1;
	private String m_lrecl = "";
	private boolean m_caseSensitive;
	private boolean m_specialCharacters;

	public EFIDataModel()
	{
	}

	public void setExternalTable(ExternalTable externalTable)
	{
		m_table = externalTable;
	}

	// The store is filled from the physical file definition in the metadata.
	public void setPFDpopulatedStore(boolean pFDpopulatedStore)
	{
		m_pfdPopulatedStore = pFDpopulatedStore;
	}

	public void populateStore()
	{
		if (!m_pfdPopulatedStore)
		{
			return;
		}
		try
		{
			File file = m_table.getOwningFile();
			m_fileName = file == null || file.getFileName() == null ? "" : file.getFileName();
			m_columns = new ArrayList(m_table.getColumns());
			m_fixed = OptionsPropertyHandler.getPropertyValue(m_table, "FileType").equalsIgnoreCase(FIXED);
			String delimiter = OptionsPropertyHandler.getPropertyValue(m_table, "Delimiter");
			m_delimiter = delimiter.length() > 0 ? delimiter : m_delimiter;
			String firstRecord = OptionsPropertyHandler.getPropertyValue(m_table, "FirstRecord");
			m_firstRecord = firstRecord.length() > 0 ? Integer.parseInt(firstRecord) : m_firstRecord;
			String lrecl = OptionsPropertyHandler.getPropertyValue(m_table, "LRECL");
			m_lrecl = lrecl.length() > 0 ? lrecl : m_lrecl;
		}
		catch (MdException e)
		{
			throw new CodegenException(e.getMessage());
		}
		m_caseSensitive = "Y".equalsIgnoreCase(DBMSNamesPropertyHandler.getCasePropertyValue(m_table));
		m_specialCharacters = "Y".equalsIgnoreCase(DBMSNamesPropertyHandler.getSpecCharPropertyValue(m_table));
	}

	// An external table from before file definitions: no File describes it.
	public static boolean isLegacyEFIObject(ExternalTable externalTable)
	{
		try
		{
			return externalTable.getOwningFile() == null;
		}
		catch (MdException e)
		{
			throw new CodegenException(e.getMessage());
		}
	}

	// The server the file lives on: the first ServerContext its File is deployed on, else null.
	public DeployedComponent getAppServerDC()
	{
		try
		{
			File file = m_table.getOwningFile();
			if (file == null)
			{
				return null;
			}
			AssociationList components = file.getDeployedComponents();
			for (int i = 0; i < components.size(); i++)
			{
				if (components.get(i) instanceof ServerContext)
				{
					return (ServerContext)components.get(i);
				}
			}
			return null;
		}
		catch (MdException e)
		{
			throw new CodegenException(e.getMessage());
		}
	}

	public boolean isCaseSensitiveColumnNamesEnabled()
	{
		return m_caseSensitive;
	}

	public boolean isSpecialCharactersInColumnNamesEnabled()
	{
		return m_specialCharacters;
	}

	public boolean isCreateView()
	{
		return m_createView;
	}

	public void setCreateView(boolean createView)
	{
		m_createView = createView;
	}

	// Further options of the FILE statement that writes the file.
	public void setFileOptions(String fileOptions)
	{
		m_fileOptions = fileOptions == null ? "" : fileOptions.trim();
	}

	// The table written to the file; its columns are written when the file defines none.
	public void setClassifierSource(DataTable classifierSource)
	{
		m_classifierSource = classifierSource;
	}

	// The DATA step (a view when isCreateView) that reads the file into target.
	public String getDataStep(String target)
	{
		StringBuffer sb = new StringBuffer("data ").append(target);
		if (m_createView)
		{
			sb.append(" / view = ").append(target);
		}
		sb.append(";\n").append(INDENT).append("infile ").append(fileReference());
		if (m_fixed)
		{
			sb.append(" truncover");
		}
		else
		{
			sb.append(" delimiter = ").append(delimiterLiteral()).append(" dsd missover");
		}
		if (m_firstRecord > 1)
		{
			sb.append(" firstobs = ").append(m_firstRecord);
		}
		sb.append(";\n");
		for (int i = 0; i < m_columns.size(); i++)
		{
			Column column = (Column)m_columns.get(i);
			sb.append(INDENT).append("attrib ").append(columnName(column));
			boolean character = isCharacter(column);
			if (column.getSASColumnLength() > 0)
			{
				sb.append(" length = ").append(character ? "$" : "").append(column.getSASColumnLength());
			}
			if (notEmpty(column.getSASFormat()))
			{
				sb.append(" format = ").append(column.getSASFormat());
			}
			if (notEmpty(column.getSASInformat()))
			{
				sb.append(" informat = ").append(column.getSASInformat());
			}
			sb.append(";\n");
		}
		sb.append(INDENT).append("input");
		int position = 1;
		for (int i = 0; i < m_columns.size(); i++)
		{
			Column column = (Column)m_columns.get(i);
			sb.append("\n").append(INDENT).append(INDENT);
			if (m_fixed)
			{
				sb.append("@").append(position).append(" ").append(columnName(column)).append(" ").append(fieldFormat(column, false));
				position += fieldWidth(column);
			}
			else
			{
				sb.append(columnName(column)).append(isCharacter(column) ? " $" : "");
			}
		}
		sb.append(";\n").append("run;\n\n");
		return sb.toString();
	}

	// The DATA step that writes &SYSLAST to the file.
	public StringBuffer getLoaderDataStep()
	{
		List columns = m_columns;
		try
		{
			if (columns.isEmpty() && m_classifierSource != null)
			{
				columns = m_classifierSource.getColumns();
			}
		}
		catch (MdException e)
		{
			throw new CodegenException(e.getMessage());
		}
		StringBuffer sb = new StringBuffer("data _null_;\n");
		sb.append(INDENT).append("set &SYSLAST;\n");
		sb.append(INDENT).append("file ").append(fileReference());
		if (!m_fixed)
		{
			sb.append(" delimiter = ").append(delimiterLiteral()).append(" dsd");
		}
		if (m_fileOptions.length() > 0)
		{
			sb.append(" ").append(m_fileOptions);
		}
		sb.append(";\n");
		if (m_firstRecord > 1)
		{
			sb.append(INDENT).append("if _n_ = 1 then\n").append(INDENT).append(INDENT).append("put ")
				.append(header(columns)).append(";\n");
		}
		sb.append(INDENT).append("put");
		int position = 1;
		for (int i = 0; i < columns.size(); i++)
		{
			Column column = (Column)columns.get(i);
			sb.append("\n").append(INDENT).append(INDENT);
			if (m_fixed)
			{
				sb.append("@").append(position).append(" ").append(columnName(column)).append(" ").append(fieldFormat(column, true));
				position += fieldWidth(column);
			}
			else
			{
				sb.append(columnName(column));
				if (notEmpty(column.getSASFormat()))
				{
					sb.append(" :").append(column.getSASFormat());
				}
			}
		}
		sb.append(";\n").append("run;\n\n");
		return sb;
	}

	// The header record: the column names, delimited (fixed: each at its field's position).
	private String header(List columns)
	{
		StringBuffer names = new StringBuffer();
		int position = 1;
		for (int i = 0; i < columns.size(); i++)
		{
			Column column = (Column)columns.get(i);
			String name = column.getSASColumnName().replace("'", "''");
			if (m_fixed)
			{
				names.append(i > 0 ? " " : "").append("@").append(position).append(" '").append(name).append("'");
				position += fieldWidth(column);
			}
			else
			{
				names.append(i > 0 ? delimiterCharacters().replace("'", "''") : "").append(name);
			}
		}
		return m_fixed ? names.toString() : "'" + names + "'";
	}

	// The delimiter itself, a hex literal decoded.
	private String delimiterCharacters()
	{
		String literal = delimiterLiteral();
		if (!literal.endsWith("x"))
		{
			return m_delimiter;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i + 2 < literal.length() - 1; i += 2)
		{
			sb.append((char)Integer.parseInt(literal.substring(i, i + 2), 16));
		}
		return sb.toString();
	}

	private String fileReference()
	{
		StringBuffer sb = new StringBuffer("\"").append(m_fileName.replace("\"", "\"\"")).append("\"");
		if (m_lrecl.length() > 0)
		{
			sb.append(" lrecl = ").append(m_lrecl);
		}
		return sb.toString();
	}

	private String delimiterLiteral()
	{
		if (m_delimiter.equalsIgnoreCase("TAB") || m_delimiter.equals("\t"))
		{
			return "'09'x";
		}
		if (m_delimiter.matches("'([0-9A-Fa-f]{2})+'[xX]"))
		{
			return m_delimiter.substring(0, m_delimiter.length() - 1) + "x";
		}
		return "'" + m_delimiter.replace("'", "''") + "'";
	}

	private String columnName(Column column)
	{
		String name = column.getSASColumnName();
		return m_caseSensitive || m_specialCharacters ? DBMSNamesUtil.getQuotedString(name, false) : name;
	}

	// A fixed field is as wide as the column's informat, else its format, else its length.
	private static int fieldWidth(Column column)
	{
		int width = formatWidth(column.getSASInformat());
		if (width <= 0)
		{
			width = formatWidth(column.getSASFormat());
		}
		if (width <= 0)
		{
			width = column.getSASColumnLength() > 0 ? column.getSASColumnLength() : 8;
		}
		return width;
	}

	// The column's informat (reading) or format (writing) when it fits the field, else $w. or w.
	// (writing numbers: BESTw.) of the field's width.
	private static String fieldFormat(Column column, boolean writing)
	{
		String format = writing ? column.getSASFormat() : column.getSASInformat();
		int width = fieldWidth(column);
		if (formatWidth(format) == width)
		{
			return format.trim();
		}
		if (isCharacter(column))
		{
			return "$" + width + ".";
		}
		return (writing ? "BEST" : "") + width + ".";
	}

	// The width of a format such as $CHAR20., DATE9. or 8.2; 0 when it names none.
	private static int formatWidth(String format)
	{
		Matcher m = WIDTH.matcher(format == null ? "" : format.trim());
		return m.matches() ? Integer.parseInt(m.group(1)) : 0;
	}

	private static boolean isCharacter(Column column)
	{
		return "C".equalsIgnoreCase(column.getSASColumnType());
	}

	private static boolean notEmpty(String s)
	{
		return s != null && s.trim().length() > 0;
	}
}
