package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.TransformationStep;

// Job 16: a fresh object (createMetadataObject) filled by getMetadataAll from the metadata server's answer.
public class MetadataFillTest
{
	private static CodegenRequest request() throws Exception
	{
		MdObjectStore store = Repositories.open("src/test/resources/access-self.xml");
		CMetadata object = Repositories.find(store, "A0000015.T0000001");
		return new CodegenRequest(object, Repositories.appServer(store, object), CodegenRequest.GENAll, CodegenRequest.SYNCHRONOUS);
	}

	private static Vector names(String... names)
	{
		return new Vector(Arrays.asList(names));
	}

	@Test
	public void fillsAFreshObjectAndItsAssociations() throws Exception
	{
		CodegenRequest request = request();
		PhysicalTable table = (PhysicalTable)request.createMetadataObject("Orders", "PhysicalTable", "A0000015.T0000001");
		assertEquals("", table.getSASTableName());
		Vector[] values = new Vector[2];
		request.getMetadataAll(table, names("SASTableName", "Desc"), names("Columns", "TablePackage"), names(), values, 0);
		assertEquals("ORDERS", table.getSASTableName());
		assertEquals("all orders", table.getDesc());
		Column item = (Column)table.getColumns().get(1);
		assertEquals("item", item.getSASColumnName());
		assertEquals(20, item.getSASColumnLength());
		assertSame(table, item.getTable());
		assertEquals("SALES", ((SASLibrary)table.getTablePackage()).getLibref());
		assertEquals(Arrays.asList(table.getColumns().toArray()), values[0]);
		// filled so far that the codegen can use it
		PhysicalTableCG tableCG = new PhysicalTableCG();
		tableCG.setMetadataClass(table);
		assertEquals("SALES.ORDERS", tableCG.getDataLocation(request));
	}

	// The templates fill the associated objects in turn; an Id met again is the same object.
	@Test
	public void templatesFillDeeperAndKeepOneObjectPerId() throws Exception
	{
		CodegenRequest request = request();
		PhysicalTable table = (PhysicalTable)request.createMetadataObject("Orders", "PhysicalTable", "A0000015.T0000001");
		request.getMetadataAll(table, null, names("SourceClassifierMaps"),
			names("<ClassifierMap><Steps/><ClassifierSources/></ClassifierMap>"), new Vector[1], 0);
		ClassifierMap map = (ClassifierMap)table.getSourceClassifierMaps(false).get(0);
		assertEquals("Extract", ((TransformationStep)map.getSteps(false).get(0)).getTransformRole());
		assertSame(table, map.getClassifierSources().get(0));
		assertSame(map, request.createMetadataObject("Extract", "ClassifierMap", "A0000015.M0000001"));
	}

	@Test
	public void unknownObjectIsAMetadataError() throws Exception
	{
		CodegenRequest request = request();
		CMetadata lost = request.createMetadataObject("Lost", "PhysicalTable", "A0000015.T9999999");
		try
		{
			request.getMetadataAll(lost, null, names("Columns"), names(), new Vector[1], 0);
			fail();
		}
		catch (CodegenException e)
		{
			assertEquals("Metadata error", e.getMessage());
		}
	}
}
