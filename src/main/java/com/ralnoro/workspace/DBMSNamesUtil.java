package com.ralnoro.workspace;

import com.ralnoro.metadata.PhysicalTable;

// DBMS names in SAS code: a name that is not a plain SAS name is written as a name literal "name"n.
public class DBMSNamesUtil
{
	// The name as a name literal when it needs one; null stays null. With quoteAnyway (the callers that write
	// the DBMS's own SQL, in pass-through) always quoted as the DBMS quotes it: "name", without the n.
	public static String getQuotedString(String name, boolean quoteAnyway)
	{
		if (name == null || isNameLiteral(name) || (!quoteAnyway && isPlainName(name)))
		{
			return name;
		}
		return "\"" + name.replace("\"", "\"\"") + (quoteAnyway ? "\"" : "\"n");
	}

	// The name quoted when the table's DBMS names options ask for it.
	public static String getQuotedString(String name, PhysicalTable table)
	{
		return DBMSNamesPropertyHandler.needQuotes(table) ? getQuotedString(name, false) : name;
	}

	// A valid SAS name: a letter or _, then letters, digits or _, at most 32 characters.
	private static boolean isPlainName(String name)
	{
		return name.matches("[A-Za-z_][A-Za-z0-9_]{0,31}");
	}

	private static boolean isNameLiteral(String name)
	{
		return name.length() > 3 && name.startsWith("\"") && (name.endsWith("\"n") || name.endsWith("\"N"));
	}
}
