package com.ralnoro.workspace;

import com.ralnoro.codegen.CodegenException;
import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.Root;

import java.util.ArrayList;
import java.util.List;

// The options of a transformation: its Properties (or, with setUsePropertySet(true), the
// SetProperties of its PropertySets); an option is found by PropertyName (else Name), ignoring
// case, and its value is the DefaultValue.
public class OptionsPropertyHandler
{
	private final AbstractTransformation m_transformation;
	private boolean m_usePropertySet = false;

	public OptionsPropertyHandler(AbstractTransformation transformation)
	{
		m_transformation = transformation;
	}

	// The options of a role (e.g. "System") as option text: "NAME=value" each, or the value alone
	// for a property without a PropertyName (e.g. "NOMPRINT").
	public String getOptionsString(String role)
	{
		StringBuffer sb = new StringBuffer();
		List props = getOptionProperties();
		for (int i = 0; i < props.size(); i++)
		{
			Property p = (Property)props.get(i);
			String value = p.getDefaultValue() == null ? "" : p.getDefaultValue().trim();
			if (!role.equalsIgnoreCase(p.getPropertyRole()) || value.length() == 0)
			{
				continue;
			}
			String name = p.getPropertyName() == null ? "" : p.getPropertyName().trim();
			String option = name.length() == 0 ? value : name + "=" + value;
			sb.append(sb.length() > 0 ? " " : "").append(option);
		}
		return sb.toString();
	}

	// The value of the named option, "" when there is none.
	public String getSpecificOptionValue(String name)
	{
		List props = getOptionProperties();
		for (int i = 0; i < props.size(); i++)
		{
			Property p = (Property)props.get(i);
			if (nameOf(p).equalsIgnoreCase(name))
			{
				return p.getDefaultValue() == null ? "" : p.getDefaultValue();
			}
		}
		return "";
	}

	// The trimmed DefaultValue of the object's Property with that PropertyName (ignoring case), "" when none.
	public static String getPropertyValue(Root object, String name)
	{
		try
		{
			AssociationList properties = object.getProperties();
			for (int i = 0; i < properties.size(); i++)
			{
				Property p = (Property)properties.get(i);
				if (name.equalsIgnoreCase(p.getPropertyName()))
				{
					return p.getDefaultValue() == null ? "" : p.getDefaultValue().trim();
				}
			}
			return "";
		}
		catch (MdException e)
		{
			throw new CodegenException(e.getMessage());
		}
	}

	public void setUsePropertySet(boolean usePropertySet)
	{
		m_usePropertySet = usePropertySet;
	}

	// YES/Y/TRUE/T/1/ON are true, NO/N/FALSE/F/0/OFF false, anything else the default.
	public boolean stringToBoolean(String value, boolean defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		String v = value.trim();
		if (v.matches("(?i)YES|Y|TRUE|T|1|ON"))
		{
			return true;
		}
		if (v.matches("(?i)NO|N|FALSE|F|0|OFF"))
		{
			return false;
		}
		return defaultValue;
	}

	private static String nameOf(Property p)
	{
		String name = p.getPropertyName();
		if (name == null || name.trim().length() == 0)
		{
			name = p.getName();
		}
		return name == null ? "" : name.trim();
	}

	private List getOptionProperties()
	{
		List props = new ArrayList();
		if (m_transformation == null)
		{
			return props;
		}
		try
		{
			if (!m_usePropertySet)
			{
				props.addAll(m_transformation.getProperties());
			}
			else
			{
				AssociationList sets = m_transformation.getPropertySets();
				for (int i = 0; i < sets.size(); i++)
				{
					props.addAll(((PropertySet)sets.get(i)).getSetProperties());
				}
			}
		}
		catch (MdException e)
		{
			throw new CodegenException(e.getMessage());
		}
		return props;
	}
}
