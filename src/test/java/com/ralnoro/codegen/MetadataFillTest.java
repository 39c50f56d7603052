/*
 * Builds a request over table A0000008.T4 of the DBMS loader repository, then checks what
 * getMetadataAll puts into objects made by createMetadataObject. One test fills a table's name
 * attribute and its Columns and TablePackage associations, then reads them back. The other test
 * asks for an Id the repository lacks and expects a CodegenException.
 */
package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.SASLibrary;

// Job 16: a fresh object (createMetadataObject) filled by getMetadataAll from the metadata server's answer.
public class MetadataFillTest
{
	/**
	 * Opens the repository again on each call and uses the application server found for that
	 * object.
	 */
	private static CodegenRequest request() throws Exception
	{
		MdObjectStore store = Repositories.open("src/test/resources/loader-dbms.xml");
		CMetadata object = Repositories.find(store, "A0000008.T4");
		return new CodegenRequest(object, Repositories.appServer(store, object), CodegenRequest.GENAll, CodegenRequest.SYNCHRONOUS);
	}

	/**
	 * Raw Vector is the form getMetadataAll takes for its name lists; with no arguments it gives
	 * an empty one.
	 */
	private static Vector names(String... names)
	{
		return new Vector(Arrays.asList(names));
	}

	// the object's attributes, its associated objects with theirs (a DB2 library on z/OS keeps its subsystem id);
	// an Id met again is the same object
	@Test
	public void fillsAFreshObjectAndItsAssociations() throws Exception
	{
		CodegenRequest request = request();
		PhysicalTable table = (PhysicalTable)request.createMetadataObject("DB2OS390 orders", "PhysicalTable", "A0000008.T4");
		// A freshly created object is blank; its name arrives only with getMetadataAll.
		assertEquals("", table.getSASTableName());
		Vector[] values = new Vector[2];
		// The columns read for the table also land in values[0], as checked below.
		request.getMetadataAll(table, names("SASTableName"), names("Columns", "TablePackage"), names(), values, 0);
		assertEquals("ORDERS", table.getSASTableName());
		Column item = (Column)table.getColumns().get(1);
		assertEquals("item", item.getSASColumnName());
		assertEquals(20, item.getSASColumnLength());
		assertEquals("DZ", ((SASLibrary)table.getTablePackage()).getLibref());
		assertEquals("DB2OS390", CodeGenUtil.getDBMSProductName(table));
		assertEquals(Arrays.asList(table.getColumns().toArray()), values[0]);
		// Asking again for Id A0000008.C42 returns the column already built during the fill, not a
		// new object.
		assertSame(item, request.createMetadataObject("item", "Column", "A0000008.C42"));
	}

	@Test
	public void unknownObjectIsAMetadataError() throws Exception
	{
		CodegenRequest request = request();
		// The object can be created for an unknown Id, but filling it fails.
		CMetadata lost = request.createMetadataObject("Lost", "PhysicalTable", "A0000008.T9999999");
		try
		{
			request.getMetadataAll(lost, null, names("Columns"), names(), new Vector[1], 0);
			fail();
		}
		catch (CodegenException e)
		{
			// The message is only this generic text and does not name the Id.
			assertEquals("Metadata error", e.getMessage());
		}
	}
}
