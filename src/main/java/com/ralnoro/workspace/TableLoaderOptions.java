package com.ralnoro.workspace;

import com.ralnoro.metadata.ClassifierMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The Table Loader's options: Properties of its ClassifierMap, named as the getters
// (LoadType, UpdateType, KeyList, Truncate, DropIndex, Index, Unique, NoMissingCheck, DataTableOptions).
public class TableLoaderOptions
{
	private final OptionsPropertyHandler m_options;

	public TableLoaderOptions(ClassifierMap classifierMap)
	{
		m_options = new OptionsPropertyHandler(classifierMap);
	}

	// Data set options of the target table.
	public String getDataTableOptions()
	{
		return m_options.getSpecificOptionValue("DataTableOptions").trim();
	}

	public boolean getDropIndex()
	{
		return stringToBoolean(m_options.getSpecificOptionValue("DropIndex"));
	}

	// The index used by the KEY update.
	public String getIndex()
	{
		return m_options.getSpecificOptionValue("Index").trim();
	}

	// The update keys: SAS column names, separated by blanks or commas.
	public List getKeyList()
	{
		String keys = m_options.getSpecificOptionValue("KeyList").trim();
		return keys.length() == 0 ? new ArrayList() : new ArrayList(Arrays.asList(keys.split("[\\s,]+")));
	}

	// Append, Refresh or Update; Refresh when not set.
	public String getLoadType()
	{
		String type = m_options.getSpecificOptionValue("LoadType").trim();
		return type.length() == 0 ? "Refresh" : type;
	}

	public boolean getNoMissingCheck()
	{
		return stringToBoolean(m_options.getSpecificOptionValue("NoMissingCheck"));
	}

	public String getSpecificOptionValue(String name)
	{
		return m_options.getSpecificOptionValue(name);
	}

	public boolean stringToBoolean(String value)
	{
		return m_options.stringToBoolean(value, false);
	}

	public boolean getTruncate()
	{
		return stringToBoolean(m_options.getSpecificOptionValue("Truncate"));
	}

	public boolean getUnique()
	{
		return stringToBoolean(m_options.getSpecificOptionValue("Unique"));
	}

	// IMPLICIT, PASSTHRU, BY or KEY; IMPLICIT when not set.
	public String getUpdateType()
	{
		String type = m_options.getSpecificOptionValue("UpdateType").trim();
		return type.length() == 0 ? "IMPLICIT" : type;
	}
}
