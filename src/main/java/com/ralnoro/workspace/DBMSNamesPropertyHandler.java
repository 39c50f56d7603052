package com.ralnoro.workspace;

import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.PhysicalTable;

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
		String value = OptionsPropertyHandler.getPropertyValue(table, propertyName);
		return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("Yes") || value.equalsIgnoreCase("true") || value.equals("1") ? "Y" : "N";
	}
}
