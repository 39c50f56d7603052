// Stand-in for the metadata client's utilities: XML parsing and reading objects from the repository.
package com.ralnoro.metadata;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import com.ralnoro.metadata.impl.MdObjectImpl;
import com.ralnoro.metadata.impl.MdObjectStoreImpl;

public class MetadataUtil
{
	private static final Pattern NAME = Pattern.compile("@Name\\s*=\\s*'([^']*)'");

	public static org.w3c.dom.Document parseXML(String xml) throws MdException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			throw new MdException(e);
		}
	}

	// Fills the named associations of the object from the repository: from its store, or for an object outside any
	// store from the workspace's repository. The associated objects are the store's, with all their associations, so
	// every depth is filled (the templates and flags need not be followed).
	public static void getMetadataAllDepths(CMetadata object, Object unused, List associations, String templates, int flags) throws MdException
	{
		MdObjectStore store = object.getObjectStore() != null ? object.getObjectStore()
			: MdObjectFactory.createObjectStore(MetadataWorkspace.getWorkspace().getRepositoryURL());
		MdObjectImpl source = ((MdObjectStoreImpl)store).getObject(object.getFQID());
		if (source == null || source == object)
		{
			return;
		}
		for (Object name : associations)
		{
			AssociationList list = new AssociationList((String)name, source.getAssociation((String)name));
			((MdObjectImpl)object).setAssociation((String)name, list);
		}
	}

	// The store's objects of the type in the repository (its id inside repositoryId), with the Name that the
	// XMLSELECT Search="Type[@Name='...']" in xmlSelect asks for (any Name when there is none).
	public static List getMetadataObjectsSubset(MdObjectStore store, String repositoryId, String type, int flags, String xmlSelect) throws MdException
	{
		Matcher name = NAME.matcher(xmlSelect == null ? "" : xmlSelect);
		String wanted = name.find() ? name.group(1) : null;
		List found = new ArrayList();
		for (MdObjectImpl object : ((MdObjectStoreImpl)store).getObjects())
		{
			if (object.getCMetadataType().equals(type) && (wanted == null || wanted.equals(object.getName()))
				&& (repositoryId == null || repositoryId.indexOf(object.getRepositoryID()) > -1))
			{
				found.add(object);
			}
		}
		return found;
	}
}
