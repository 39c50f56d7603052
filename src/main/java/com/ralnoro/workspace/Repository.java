/*
 * Holds the Id and Name of a repository, as the metadata server lists them, behind the CMetadata
 * interface. getRepositories sends one GetMetadata request and builds an instance from each
 * Repository element of the reply. The other members only read or set those two fields.
 */
package com.ralnoro.workspace;

import com.ralnoro.codegen.CodegenException;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// A repository that the metadata server serves.
public class Repository implements CMetadata
{
	private String m_id;
	private String m_name;

	private Repository(String id, String name)
	{
		m_id = id;
		m_name = name;
	}

	// Asks the metadata server for its repositories (request rooted at <Repository/>).
	public static Repository[] getRepositories(IOMI cmrHandle)
	{
		StringHolder reply = new StringHolder();
		// The reply XML comes back through the StringHolder's value field.
		cmrHandle.GetMetadata("<Repository/>", reply, "SAS", 0, "");
		List repositories = new ArrayList();
		NodeList nodes;
		try
		{
			// getElementsByTagName finds Repository elements at any depth of the reply.
			nodes = MetadataUtil.parseXML(reply.value).getElementsByTagName("Repository");
		}
		catch (MdException e)
		{
			throw new CodegenException(e.getMessage());
		}
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element e = (Element)nodes.item(i);
			// A missing Id or Name attribute gives the empty string, as DOM getAttribute returns.
			repositories.add(new Repository(e.getAttribute("Id"), e.getAttribute("Name")));
		}
		return (Repository[])repositories.toArray(new Repository[repositories.size()]);
	}

	public String getFQID()
	{
		return m_id;
	}

	public String getName()
	{
		return m_name;
	}

	public String getCMetadataType()
	{
		return "Repository";
	}

	public MdObjectStore getObjectStore()
	{
		// No object store backs these objects.
		return null;
	}

	public boolean isNewObject()
	{
		return false;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public void setFQID(String fqid)
	{
		m_id = fqid;
	}

	public void setCMetadataType(String type)
	{
		// always a Repository
	}
}
