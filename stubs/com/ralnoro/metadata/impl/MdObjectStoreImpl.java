// Stand-in for the metadata server's client model: the store of the objects of one repository file. The file's root
// element is <Repository Id=".." Name=".." Desc="..">; each object is an element named by its type with Id, Name and
// its other attributes, and a child element per association holding the associated objects inline or as
// <Type ObjRef="Id"/>. The store fills the other end of every association (MdObjectImpl.link).
package com.ralnoro.metadata.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;

public class MdObjectStoreImpl implements MdObjectStore
{
	private final String m_url;
	private final Map<String, String> m_repository = new LinkedHashMap<>();
	private final Map<String, MdObjectImpl> m_objects = new LinkedHashMap<>();
	private boolean m_goToServer;
	private int m_newObjects;

	// Reads the repository file at the URL (a file: URL or a path).
	public MdObjectStoreImpl(String url) throws Exception
	{
		m_url = url;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = url.startsWith("file:") ? factory.newDocumentBuilder().parse(url)
			: factory.newDocumentBuilder().parse(new java.io.File(url));
		Element root = doc.getDocumentElement();
		NamedNodeMap attributes = root.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			m_repository.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		List<Element> elements = new ArrayList<>();
		for (Element element : children(root))
		{
			collect(element, elements);
		}
		for (Element element : elements)
		{
			MdObjectImpl object = newObject(element.getTagName());
			attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
			{
				object.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			}
			object.setObjectStore(this, false);
			m_objects.put(object.getFQID(), object);
		}
		for (Element element : elements)
		{
			MdObjectImpl owner = m_objects.get(element.getAttribute("Id"));
			for (Element association : children(element))
			{
				for (Element child : children(association))
				{
					String id = child.hasAttribute("ObjRef") ? child.getAttribute("ObjRef") : child.getAttribute("Id");
					if (!m_objects.containsKey(id))
					{
						throw new IllegalArgumentException("No object with Id " + id + " in " + url);
					}
					owner.link(association.getTagName(), m_objects.get(id));
				}
			}
		}
	}

	// The object elements defined in the element: itself and the objects defined inline in its associations.
	private static void collect(Element object, List<Element> elements)
	{
		elements.add(object);
		for (Element association : children(object))
		{
			for (Element child : children(association))
			{
				if (!child.hasAttribute("ObjRef"))
				{
					collect(child, elements);
				}
			}
		}
	}

	private static List<Element> children(Element element)
	{
		List<Element> children = new ArrayList<>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element)
			{
				children.add((Element)node);
			}
		}
		return children;
	}

	private static MdObjectImpl newObject(String type) throws Exception
	{
		return (MdObjectImpl)Class.forName("com.ralnoro.metadata.impl." + type + "Impl").getDeclaredConstructor().newInstance();
	}

	// The repository's attributes (Id, Name, Desc) from the root element of the file.
	public Map<String, String> getRepository()
	{
		return m_repository;
	}

	public MdObjectImpl getObject(String id)
	{
		return m_objects.get(id);
	}

	public Collection<MdObjectImpl> getObjects()
	{
		return m_objects.values();
	}

	// A new object of the type in the store, its Id <repository>.$<n>.
	public MdObjectImpl createObject(String type, String name, String repositoryId) throws Exception
	{
		MdObjectImpl object = newObject(type);
		object.setCMetadataType(type);
		object.setFQID(repositoryId + ".$" + (++m_newObjects));
		object.setName(name);
		object.setObjectStore(this, true);
		m_objects.put(object.getFQID(), object);
		return object;
	}

	public void dispose()
	{
		m_objects.clear();
	}

	public boolean getIsGoToServerForMetadata()
	{
		return m_goToServer;
	}

	public void setIsGotToServerForMetadata(boolean goToServer)
	{
		m_goToServer = goToServer;
	}

	// Deletes the object from the store and from every association, and likewise the associated objects of the types that
	// the template (the object's type element, its associations, their types, ...) names.
	public void removeObjectFromStore(CMetadata object, String template)
	{
		try
		{
			Element element = template == null ? null : (Element)MetadataUtil.parseXML(template).getFirstChild();
			remove((MdObjectImpl)object, element);
		}
		catch (MdException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	private void remove(MdObjectImpl object, Element template)
	{
		if (m_objects.remove(object.getFQID()) == null)
		{
			return;
		}
		for (MdObjectImpl other : m_objects.values())
		{
			other.unlink(object);
		}
		for (Element association : template == null ? new ArrayList<Element>() : children(template))
		{
			for (Object child : new ArrayList(object.getAssociation(association.getTagName())))
			{
				for (Element typeTemplate : children(association))
				{
					if (typeTemplate.getTagName().equals(((CMetadata)child).getCMetadataType()))
					{
						remove((MdObjectImpl)child, typeTemplate);
					}
				}
			}
		}
	}

	// The URL of the repository file: CodegenRequest opens a new store on it.
	public String toString()
	{
		return m_url;
	}
}
