/*
 * Static helpers that turn metadata objects into SAS code generators and emit small recurring code
 * fragments. getCodeGenClass is the hub: it maps a metadata object's interface to a generator
 * class in this package, builds it by reflection, binds it to the object and caches it by FQID in
 * a map shared by all callers. The emitting helpers (download, upload, SYSLAST, table delete) get
 * a table's generator through that method. They then either return a StringBuffer or append text
 * to the request. Messages come from the package resource bundle held in a static field.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.SyncStep;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.WorkTable;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.TransformUtil;

import java.util.HashMap;

public class CodeGenUtil
{

	/**
	 * Loads this package's PropertyBundle; every exception message below is looked up here by key.
	 */
	private static CodegenResource bundle = new CodegenResource(com.ralnoro.codegen.CodeGenUtil.class);

		private static final int CACHE_SIZE = 50;
	/**
	 * Generators keyed by the metadata object's FQID. CACHE_SIZE only sets the initial capacity,
	 * so the map keeps growing until clearCodeGenCache empties it.
	 */
	static HashMap m_cache = new HashMap(CACHE_SIZE);

		private static final String CLASS_NAME = "CLASS";
	private static final String DEFAULT_DBMS = "SAS";

	/**
	 * On a cache miss the generator class name comes from the first interface of the object's
	 * class whose package is com.ralnoro.metadata. New or cached, the generator is rebound to the
	 * given object before it is returned. Callers whose objects share an FQID therefore share one
	 * instance, bound to the last object passed.
	 */
	public static CodeGenInterface getCodeGenClass (CMetadata metadataClass) throws MdException
	{
		Object o = null;

		CodeGenInterface cg = (CodeGenInterface) m_cache.get(metadataClass.getFQID());
		if (cg == null)
		{

			String codeGenObjectClass = null;

			Class classObject = metadataClass.getClass();

			Class[] classes = classObject.getInterfaces();

			// find the metadata interface implemented by the object
			int i = 0;
			while (classes.length > 0)
			{
				Class interfacecls = classes[i];

				if (interfacecls.getPackage().getName().equals("com.ralnoro.metadata"))
				{
					codeGenObjectClass = interfacecls.getName();
					break;
				}
				i++;
			}


			// Keeps the simple interface name: com.ralnoro.metadata.Column gives Column, which the
			// final branch below maps to ColumnCG.
			String end = codeGenObjectClass.substring(codeGenObjectClass.lastIndexOf(".")+1);
			Class childClass = null;

			boolean bPhysicalTable = false;

			String childCgName = null;

			if (end.equals("PhysicalTable"))
			{
				
				// Physical tables get a generator named after their DBMS product in upper case;
				// the default SAS gives com.ralnoro.codegen.SAS. If that class cannot be
				// instantiated, PhysicalTableCG is used instead.
				childCgName = getDBMSProductName((PhysicalTable)metadataClass).toUpperCase();

				bPhysicalTable = true;
				
				try {
					cg = (CodeGenInterface) Class.forName("com.ralnoro.codegen." + childCgName).newInstance();		
				} catch (Exception ccf)
				{
					childCgName = end + "CG";
				}

			}
			else if (end.equals("ClassifierMap") || end.equals("Select") || end.equals("Join"))
			{
				// Select and Join share the ClassifierMap generator.
				childCgName = "ClassifierMapCG";
			}
			else if (end.equals("ServerContext"))
			{
				// Server contexts are generated as deployed components.
				childCgName = "DeployedComponentCG";
			}
			else
			{
				childCgName = end + "CG";
			}
			boolean success = false;
			// Runs at most once, since each pass either succeeds or throws.
			while (!success)
			{
				try 
				{
					cg = (CodeGenInterface) Class.forName("com.ralnoro.codegen." + childCgName).newInstance();
					success = true;
				}
				catch(ClassNotFoundException cf)
				{
					// bPhysicalTable stays true after the fallback to PhysicalTableCG, so a
					// missing table generator is reported as an unknown DBMS naming that class.
					if (bPhysicalTable)
					{
						throw new CodegenException (bundle.messageString("CodeGenUtil.UnknownDBMS" + ".msg.txt", childCgName));
					}
					else
					{
						throw new CodegenException (bundle.messageString("CodeGenUtil.UnknownObject" + ".msg.txt", childCgName));
					}
				}
				catch(Exception e)
				{
					System.out.println (e);
					e.printStackTrace();
					throw new CodegenException (bundle.messageString("CodeGenUtil.UnknownObject" + ".msg.txt", childCgName));
				}
			}

		}
		// The bind and put also run on a cache hit, which refreshes the entry with the current
		// object.
		cg.setMetadataClass(metadataClass);
		m_cache.put(metadataClass.getFQID(), cg);
		return cg;
	}
	
		/**
		 * The step holding the plugin properties is the first triggering transform of an Event,
		 * the step itself, or else the first step of the object taken as a ClassifierMap. Returns
		 * the default value of the first property named CLASS, compared case-insensitively, or
		 * null when there is none.
		 */
		public static String getPluginClass(CMetadata metadataClass) throws MdException {
		TransformationStep step;
		if (metadataClass instanceof Event ) {
			step = (TransformationStep)((Event)metadataClass).getTriggeringTransforms(false).get(0);
		} else if (metadataClass instanceof TransformationStep) {
			step = (TransformationStep)metadataClass;
		} else  { 
			step = (TransformationStep)((ClassifierMap)metadataClass).getSteps(false).get(0) ;
		}
		Property p;
		AssociationList props = step.getProperties();
		String pluginClass=null;
		for (int x = 0; x< props.size(); x++) {
			p = (Property)props.get(x);
			if (p.getPropertyName().equalsIgnoreCase(CLASS_NAME)) {
				pluginClass= p.getDefaultValue();
				break;
			}
		}
		return pluginClass;
	}

		/**
		 * Uses the same step lookup and property match as getPluginClass but returns the
		 * property's role. A bare TransformationStep is not accepted as its own step here.
		 */
		public static String getPluginClassPropertyRole (CMetadata metadataClass) throws MdException {
		TransformationStep step;
		if (metadataClass instanceof Event ) {
			step = (TransformationStep)((Event)metadataClass).getTriggeringTransforms(false).get(0);
		} else {
			step = (TransformationStep)((ClassifierMap)metadataClass).getSteps(false).get(0) ;
		}
		Property p;
		AssociationList props = step.getProperties();
		String role=null;
		for (int x = 0; x< props.size(); x++) {
			p = (Property)props.get(x);
			if (p.getPropertyName().equalsIgnoreCase(CLASS_NAME)) {
				role= p.getPropertyRole();
				break;
			}
		}
		return role;
	}

	 
	/**
	 * Although this is an instance method, it clears the static map for every caller.
	 */
	public void clearCodeGenCache () {
		m_cache.clear();
	}
	/**
	 * Falls back to SAS when the client DBMS name is null or empty.
	 */
	public static String getDBMSProductName (PhysicalTable tbl) throws MdException {
		
		String dbms = TransformUtil.getClientDBMSProductName(tbl);  
		
		if (dbms == null || dbms.length() <= 0) {
			dbms = DEFAULT_DBMS;
		}
		return dbms;
	}


	/**
	 * Passes null for the data warehouse and the physical path.
	 */
	public static StringBuffer genMetadataMacrosAndOptions(CMetadata cls,
		 		 ServerContext context, boolean bCodeGenLog) throws MdException
	{
		return new com.ralnoro.workspace.SASCodeGeneration().getMetadataMacrosAndOptions(cls,context,
			bCodeGenLog,null,null);
	}


	public static StringBuffer genMetadataMacrosAndOptions(CMetadata cls,
		 		 ServerContext context, boolean bCodeGenLog, String dataWarehouse, String physicalPath) throws MdException
	{
		return new com.ralnoro.workspace.SASCodeGeneration().getMetadataMacrosAndOptions(cls,context,bCodeGenLog,dataWarehouse,physicalPath);
	}

	/**
	 * Emits a PROC DOWNLOAD step whose data= is the table's location and whose out= is its
	 * location with the extra flag set, closed by run;. External tables are rejected before any
	 * generator lookup.
	 */
	public static StringBuffer genDownload(CodegenRequest request, DataTable in_table) throws MdException
	{
		if (in_table instanceof ExternalTable)
		{
			throw (new CodegenException(bundle.getString("PROCESS.NoExternalTableSource" + ".msg.txt")));
		}

		StringBuffer sb = new StringBuffer();
		
		DataTableCG cg = (DataTableCG)CodeGenUtil.getCodeGenClass(in_table); 

		sb.append("Proc Download data=" + cg.getDataLocation(request) + "\n");
		sb.append("out=" + cg.getDataLocation(request, true ) + ";\n");
		sb.append("run;\n");
		return sb;
	}
	/**
	 * Mirrors genDownload for PROC UPLOAD, with the same rejection of external tables.
	 */
	public static StringBuffer genUpload(CodegenRequest request, DataTable in_table) throws MdException
	{
		if (in_table instanceof ExternalTable)
		{
			throw (new CodegenException(bundle.getString("PROCESS.NoExternalTableSource" + ".msg.txt")));
		}

		StringBuffer sb = new StringBuffer();

		DataTableCG cg = (DataTableCG)CodeGenUtil.getCodeGenClass(in_table); 

		sb.append("Proc Upload data=" + cg.getDataLocation(request) + "\n");
		sb.append("out=" + cg.getDataLocation(request, true ) + ";\n");
		sb.append("run;\n");
		return sb;
	}


		/**
		 * Sets SYSLAST to the map's single source table unless the preceding transformation turns
		 * its SYSLAST option off. With no dependency the option stays on. With zero or several
		 * sources nothing is emitted. A map with no steps throws.
		 */
		public static void genSyslast(CodegenRequest request, ClassifierMap classifierMap) throws MdException
	{

		DataTableCG cg;

		if (classifierMap.getSteps(false).size() <= 0)
		{
			throw (new com.ralnoro.codegen.CodegenException(bundle.messageString("PROCESS.NoTransformationSteps" + ".msg.txt")));
		}
		else
		{
			TransformationStep curTransStep = (TransformationStep) (classifierMap.getSteps(false).get(0));

			boolean createSyslast = true;
			
			// Only the first dependency and its first predecessor are followed.
			AssociationList precedences = curTransStep.getSuccessorDependencies();
			if (precedences.size() > 0)
				{
				StepPrecedence sp = (StepPrecedence) precedences.get(0);
				AssociationList stepPreList = sp.getPredecessors();
				TransformationStep predStep = (TransformationStep) (stepPreList.get(0));
			
				// a sync step is skipped to reach the real preceding transformation
				ClassifierMap realStep = null;
				// Only one level of sync step is passed through.
				if (predStep instanceof SyncStep)
				{
					precedences = predStep.getSuccessorDependencies();
					if (precedences.size() > 0) {
						sp = (StepPrecedence) precedences.get(0);
						stepPreList = sp.getPredecessors();
						TransformationStep thisStep = (TransformationStep) (stepPreList.get(0));
						realStep= (ClassifierMap)thisStep.getTransformations().get(0);
					}
				} else {
					realStep= (ClassifierMap)predStep.getTransformations().get(0);
				}
				OptionsPropertyHandler oph = new OptionsPropertyHandler(realStep);
				// true is given as the default for stringToBoolean.
				createSyslast = oph.stringToBoolean(oph.getSpecificOptionValue("SYSLAST"),true);
			}
			if (createSyslast)
			{	
				AssociationList list = classifierMap.getClassifierSources();

				if (list.size() == 1)
				{

					DataTable  src = (DataTable)list.get(0);
					
					cg = (DataTableCG)CodeGenUtil.getCodeGenClass(src); 

					String actualTargetTableName = cg.getDataLocation(request);
					
					// By operator precedence this throws when the location is null, or when it is
					// empty and the source is not an external table.
					if (actualTargetTableName == null || actualTargetTableName.length() == 0 && !(src instanceof ExternalTable))
					{
						throw (new CodegenException(bundle.getString("PROCESS.NoExternalTableSource" + ".msg.txt")));
					}
					// %nrquote masks special characters in the location when the macro variable
					// resolves.
					request.addSourceCode("\n%let SYSLAST=%nrquote("  + cg.getDataLocation(request) +  "); \n\n");
				}
			}
			
			
		}

		return ;
	}



	/**
	 * Only work tables are deleted; any other table type produces no code.
	 */
	public static void genTableDelete(CodegenRequest request, DataTable cls) throws MdException {
		if (cls instanceof WorkTable) {
			WorkTableCG cg = (WorkTableCG)CodeGenUtil.getCodeGenClass(cls);
			genTableDelete(request, cg.getDataLocation(request)); 
		}
	}

	/**
	 * Splits at the first dot into library and member, with WORK as the default library:
	 * STAGE.ORDERS gives STAGE and ORDERS, and ORDERS alone gives WORK and ORDERS. Emits a NOTE
	 * naming both, then a PROC DATASETS step that deletes the member whether it is a data set or a
	 * view.
	 */
	public static void genTableDelete(CodegenRequest request, String qualifiedTableName) {
		String lib;
		String member;
		if (qualifiedTableName.indexOf('.') == -1) {
			lib = "WORK";
			member = qualifiedTableName;
		} else {
			lib = qualifiedTableName.substring(0,qualifiedTableName.indexOf('.'));
			member = qualifiedTableName.substring(qualifiedTableName.indexOf('.') + 1);
		}

		request.addSourceCode("%put NOTE: " + bundle.messageString("CodeGenUtil.Deleting" + ".msg.sasmacro", lib, member) + ";\n");
		request.addSourceCode("proc datasets lib=" + lib + " nolist nowarn memtype=(data view);\n" +
			"  delete " + member + ";\n" +
			"quit;\n\n");
	}


}
