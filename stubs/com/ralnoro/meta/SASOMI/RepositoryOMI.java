// Stand-in for the metadata server's IOMI interface: answers GetMetadata from the repository file most recently opened
// by MdObjectFactory.createObjectStore (MetadataWorkspace.getRepositoryURL), in the server's XML form.
package com.ralnoro.meta.SASOMI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.MetadataWorkspace;
import com.ralnoro.metadata.impl.MdObjectImpl;
import com.ralnoro.metadata.impl.MdObjectStoreImpl;

public class RepositoryOMI implements IOMI
{
	// Repositories: request <Repository/> (root element Repository; its attributes and children are ignored) -> answer <Repositories><Repository Id=".." Name=".." Desc=".."/></Repositories>.
	// Objects: request <Type ID="Id" [Attr=""..]><Assoc/>..</Type> (as CodegenRequest.getMetadataAll sends; Id= also
	// accepted) -> answer <Type Id=".." all its attributes> with a child <Assoc> per requested association, holding each
	// associated object with all its attributes and the associations that the templates' element of its type names
	// (<TEMPLATES><Type><Assoc/>..</Type>..</TEMPLATES>), recursively; an object already answered gets its attributes only.
	// Answers have no whitespace between elements; returns 0; reposid and flags are moot (one repository, all attributes).
	// An unknown Id or an unreadable file throws IllegalStateException.
	public int GetMetadata(String inXml, StringHolder outXml, String reposid, int flags, String templates)
	{
		try
		{
			MdObjectStoreImpl store = new MdObjectStoreImpl(MetadataWorkspace.getWorkspace().getRepositoryURL());
			Element request = (Element)MetadataUtil.parseXML(inXml).getFirstChild();
			StringBuilder out = new StringBuilder();
			if (request.getTagName().equals("Repository"))
			{
				out.append("<Repositories><Repository");
				attributes(out, store.getRepository());
				out.append("/></Repositories>");
			}
			else
			{
				String id = request.hasAttribute("ID") ? request.getAttribute("ID") : request.getAttribute("Id");
				MdObjectImpl object = store.getObject(id);
				if (object == null)
				{
					throw new IllegalArgumentException("no object with Id " + id);
				}
				Map<String, Element> typeTemplates = new HashMap<>();
				if (templates != null && templates.length() > 0)
				{
					for (Node node = MetadataUtil.parseXML(templates).getFirstChild().getFirstChild(); node != null; node = node.getNextSibling())
					{
						if (node instanceof Element)
						{
							typeTemplates.putIfAbsent(node.getNodeName(), (Element)node);
						}
					}
				}
				write(out, object, request, typeTemplates, new HashSet<>());
			}
			outXml.value = out.toString();
			return 0;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("GetMetadata failed: " + e.getMessage(), e);
		}
	}

	// The object with its attributes and, the first time, the associations that the element names as its children.
	private void write(StringBuilder out, MdObjectImpl object, Element associations, Map<String, Element> templates, Set<MdObjectImpl> done)
	{
		out.append('<').append(object.getCMetadataType());
		attributes(out, object.getAttributes());
		out.append('>');
		for (Node node = associations == null || !done.add(object) ? null : associations.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!(node instanceof Element))
			{
				continue;
			}
			out.append('<').append(node.getNodeName()).append('>');
			for (Object associated : object.getAssociation(node.getNodeName()))
			{
				MdObjectImpl other = (MdObjectImpl)associated;
				write(out, other, templates.get(other.getCMetadataType()), templates, done);
			}
			out.append("</").append(node.getNodeName()).append('>');
		}
		out.append("</").append(object.getCMetadataType()).append('>');
	}

	private static void attributes(StringBuilder out, Map<String, String> attributes)
	{
		for (Map.Entry<String, String> attribute : attributes.entrySet())
		{
			out.append(' ').append(attribute.getKey()).append("=\"");
			for (char c : String.valueOf(attribute.getValue()).toCharArray())
			{
				out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '"' ? "&quot;" : c < ' ' ? "&#" + (int)c + ";" : String.valueOf(c));
			}
			out.append('"');
		}
	}
}
