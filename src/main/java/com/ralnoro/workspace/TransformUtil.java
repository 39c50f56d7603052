package com.ralnoro.workspace;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdModelUtil;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.SASLibrary;

import java.util.concurrent.atomic.AtomicInteger;

public class TransformUtil
{
	// Hex digits after the W: 8 characters in all, a valid SAS name.
	private static final int HEX_DIGITS = 7;
	private static final int HEX_RANGE = 1 << (4 * HEX_DIGITS);

	// Numbers of the work tables named so far; the start differs from run to run.
	private static final AtomicInteger s_next = new AtomicInteger((int)(System.nanoTime() & (HEX_RANGE - 1)));

	// A new work table name: W and 7 upper-case hex digits, different on each call.
	public static String createWorkTableName()
	{
		int n = s_next.getAndIncrement() & (HEX_RANGE - 1);
		return "W" + String.format("%0" + HEX_DIGITS + "X", n);
	}

	// A new work table name for the number-th of a set of tables (e.g. the sources of an append).
	public static String createWorkTableName(int number)
	{
		return createWorkTableName() + "_" + number;
	}

	// The DBMS product of the table, from its library's engine ("" when it has no library).
	public static String getClientDBMSProductName(PhysicalTable table) throws MdException
	{
		SASLibrary library = LibraryUtil.getLibrary(table, null);
		if (library == null)
		{
			return "";
		}
		String engine = library.getEngine() == null ? "" : library.getEngine().trim().toUpperCase();
		if (engine.length() == 0 || engine.equals("BASE") || engine.equals("V9"))
		{
			return "SAS";
		}
		if (engine.equals("SPDS"))
		{
			return "SASSPDS";
		}
		if (engine.equals("ODBC"))
		{
			return "SQLSVR";
		}
		if (engine.equals("DB2"))
		{
			// DB2 on z/OS is reached through its subsystem id
			return MdModelUtil.getConnectionOptions(library).contains("ssid=") ? "DB2OS390" : "DB2UNXPC";
		}
		return engine;
	}
}
