package com.ralnoro.workspace;

import com.ralnoro.codegen.CodegenException;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;

// A table's DBMS names options, held in its Properties: case-sensitive names, special characters in names.
public class DBMSNamesPropertyHandler
{
	private static final String CASE_PROPERTY = "DBMSNames.CaseSensitive";
	private static final String SPECIAL_CHARACTERS_PROPERTY = "DBMSNames.SpecialCharacters";

	// "Y" when the table's DBMS names are case-sensitive, else "N".
	public static String getCasePropertyValue(DataTable table)
	{
		return getYesNo(table, CASE_PROPERTY);
	}

	// "Y" when the table's DBMS names may hold special characters, else "N".
	public static String getSpecCharPropertyValue(DataTable table)
	{
		return getYesNo(table, SPECIAL_CHARACTERS_PROPERTY);
	}

	// Whether the table's names must be written as SAS name literals.
	public static boolean needQuotes(PhysicalTable table)
	{
		return getCasePropertyValue(table).equals("Y") || getSpecCharPropertyValue(table).equals("Y");
	}

	private static String getYesNo(DataTable table, String propertyName)
	{
		try
		{
			AssociationList properties = table.getProperties();
			for (int i = 0; i < properties.size(); i++)
			{
				Property p = (Property)properties.get(i);
				if (propertyName.equalsIgnoreCase(p.getPropertyName()))
				{
					String value = p.getDefaultValue() == null ? "" : p.getDefaultValue().trim();
					return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("Yes") || value.equalsIgnoreCase("true") || value.equals("1") ? "Y" : "N";
				}
			}
			return "N";
		}
		catch (MdException e)
		{
			throw new CodegenException(e.getMessage());
		}
	}
}
