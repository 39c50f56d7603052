// Stand-in for the metadata server's client model: the objects of one association of a metadata object.
package com.ralnoro.metadata;

import java.util.Collection;

public class AssociationList extends java.util.ArrayList
{
	private final String m_name;

	// 0: not yet loaded from the server; 1: loaded
	private int m_state;

	public AssociationList(String name)
	{
		m_name = name;
	}

	// The association holding the one object.
	public AssociationList(String name, CMetadata object)
	{
		this(name);
		add(object);
	}

	public AssociationList(String name, Collection objects)
	{
		super(objects);
		m_name = name;
	}

	public int getState()
	{
		return m_state;
	}

	public void setState(int state)
	{
		m_state = state;
	}

	public Object elementAt(int index)
	{
		return get(index);
	}

	// An index out of range fails as in the server's list (a Vector): ArrayIndexOutOfBoundsException (WorkTableCG catches it).
	public Object get(int index)
	{
		if (index < 0 || index >= size())
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return super.get(index);
	}
}
