package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Text;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.WorkTable;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.metadata.EFIDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * All the codeGen methods required for a ClassifierMap object.
 */
 
public class ClassifierMapCG extends CodeGenRoot implements CodeGenInterface {
	
	private static CodegenResource  bundle = new CodegenResource(ClassifierMapCG.class);
	private static final String MACRO_ROLE        = "ESMACRO";
	private static final String UWC_ROLE          = "SASUserExit";
	public static final String  MACRO_CLASS       = "com.ralnoro.wadmin.visuals.MacroLoader";	// MacroLoader used to get Utility Object
	
	// codeGen
	public void codeGen(CodegenRequest request) throws MdException {

		ClassifierMap classifierMap = (ClassifierMap)getMetadataClass();

		// Call codeGenSelfOnly to create the child and generate it if necessary.
		if ( request.onContextList(classifierMap.getFQID()) ) {
		   return;
		}
		else {
			request.addContextList(classifierMap.getFQID());
			codeGenSelfOnly(request);
		}
	}
	
	public void codeGenSelfOnly(CodegenRequest request) throws MdException {
		
		ClassifierMap classifierMap = (ClassifierMap)getMetadataClass();

		// use the first TransformationStep of this ClassifierMap
		AssociationList tranSteps = classifierMap.getSteps(false);
		if (tranSteps.size() > 0) {
			
			TransformationStep tranStep = (TransformationStep)tranSteps.get(0);
			request.addStepComment (tranStep);
			
			// The step comment is emitted even for an inactive map. An IsActive of zero or less
			// produces no code beyond that comment.
			if ( classifierMap.getIsActive() <= 0 ) return;
			
			String tranRole = tranStep.getTransformRole();
			String mdRole  = tranRole.toUpperCase();
			
			// check for EXTERNALTABLE in sources and targets.
			if ( mdRole.indexOf("LOADER") < 0 && mdRole.indexOf("READER") < 0 && mdRole.indexOf("WRITER") < 0 ) {
			   // don't have SASDataLoader, read from source then write to target
				request.checkSourcesForExternalTable(classifierMap);
				request.checkTargetsForExternalTable(classifierMap);

			}

			AssociationList sources, targets;
			sources = classifierMap.getClassifierSources();
			targets = classifierMap.getClassifierTargets();
			
			// look for not valid SAS names
			genValidVarName(sources, targets, request);	
			
			// generate access paths for the source and target tables
			List allTables = new ArrayList();
			allTables.addAll(sources);
			allTables.addAll(targets);
			
			// getGlobalData("TransferStep") must not return null here, because equals is called on
			// its result. With "Y", access paths and SYSLAST are both skipped.
			if ( !request.getGlobalData("TransferStep").equals("Y") ) {
			   for (int i = 0; i < allTables.size(); i++) {
			 		if ( allTables.get(i) instanceof PhysicalTable ) {
			 		   	PhysicalTable table = (PhysicalTable)allTables.get(i);
			 		   	// Only non-work physical tables need a library package. Work tables skip
			 		   	// the check but still get an access path.
			 		   	if ( !(table instanceof WorkTable) ) {
						   	AssociationList libRefs = table.getTablePackages();
						   	if ( libRefs.size() <= 0 ) {
						     // no library for this table
						    	throw new CodegenException(bundle.messageString("PROCESS.NoLibraryForTable.msg.txt", table.getSASTableName()));
							}
			 		   	}
			 		   	
						PhysicalTableCG tableCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(table);
						tableCG.accessPath(request);
			 		} 
			 	}
			}
			
			// gen SYSLAST information
			if ( !request.getGlobalData("TransferStep").equals("Y") )
			   request.genSyslast(classifierMap);
			
			// gen transformID
			if ( request.getGlobalData("Macro Variables").equals("Y") ) {
		    	request.addSourceCode("%let transformID = %quote(")
		        	   .addSourceCode(tranStep.getFQID())
		               .addSourceCode("); \n\n");
			}

			// gen return code trans_rc
			request.addSourceCode("%let trans_rc = 0; \n\n");
			
			int clsfrMapIsUserDefined = classifierMap.getIsUserDefined();
			// This test uses the role as stored, so the SASUserExit match is case-sensitive. The
			// LOADER/READER/WRITER test above uses the upper-cased copy.
			if ( tranRole.indexOf(ClassifierMapCG.UWC_ROLE) > -1 &&
				 clsfrMapIsUserDefined == 0 ) {
			     // Transformation Role is SASUserExit but ClassifierMap.IsUserDefined = 0
				 throw new CodegenException(bundle.getString("ClassifierMapCG.UserExitNotUserDefined.msg.txt"));
			}
			
			// check if user defined
			int tranIsUserDefined = tranStep.getIsUserDefined();
			// If either the map or its step is user defined, the user-written path is taken. A
			// zero in both means the plugin generates the code.
			if ( clsfrMapIsUserDefined == 0 && tranIsUserDefined == 0 ) {
				this.genTransformCode(request);
			}
			else {
				// UserDefined
				this.genUserWrittenCode(request, classifierMap, tranStep, clsfrMapIsUserDefined, targets);				
			}
		}
		else {
			// process has no transformation steps
			throw new CodegenException(bundle.messageString("PROCESS.NoTransformationSteps.msg.txt"));
		}
	}

	// genTransformCode
	private void genTransformCode(CodegenRequest request) throws MdException {

	    ClassifierMap classifierMap = (ClassifierMap)getMetadataClass();

		// Use Java Reflection to instantiate the transform plugin class.
		ClassifierMapUtilityInterface  utilObj = null;
		
		String className = CodeGenUtil.getPluginClass(classifierMap);
		try {
		    // The plugin is loaded through the plugin class loader and initialized. A missing
		    // class falls back to MacroLoader only when the role contains ESMACRO.
		    Class c = Class.forName(className, true, PluginLoader.getClassLoader());
			utilObj = (ClassifierMapUtilityInterface)c.newInstance();
		}
		catch ( ClassNotFoundException ce ) {
			
		   // try loading class using MacroLoader Object
		   String role = CodeGenUtil.getPluginClassPropertyRole(classifierMap);
		   try {
		   	  if (role.indexOf(ClassifierMapCG.MACRO_ROLE) > -1 ) {
		   		// Unlike the plugin, MacroLoader is loaded with the single-argument Class.forName,
		   		// so it comes from this class's own loader rather than the plugin loader.
		   		CodegenUtilityInterface utility = (CodegenUtilityInterface)Class.forName(ClassifierMapCG.MACRO_CLASS).newInstance();
		   		utilObj = (ClassifierMapUtilityInterface)utility.getCodegenTransform(className);
		   	  }
		   } catch ( Exception ex ) {
		   }
		   
		   // Any failure in the MacroLoader path leaves utilObj null and ends here. This
		   // exception, thrown inside a catch clause, is not caught by the catch (Exception)
		   // below.
		   if ( utilObj == null ) {
	   	  		// no class name, utility plugin or macro ID found for this ClassifierMap
			  throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", className));
		   }
		}
		catch (Exception e) {
			System.out.println(e); e.printStackTrace();
			throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", className));
		}
		utilObj.executeUtility(request, classifierMap);
	}
	 
	// genUserWrittenCode
	private void genUserWrittenCode(CodegenRequest request,	ClassifierMap classifierMap,
							     TransformationStep tranStep, int clsfrMapIsUserDefined,
							     AssociationList targets) throws MdException {
									   	          
		Text sourceCode=null;

		// get sourcecode from TransformationStep or ClassifierMap
		if ( clsfrMapIsUserDefined == 0 ) {
		    // use tranStep sourcecode
			sourceCode = tranStep.getSourceCode();
			// Add the FQIDs of all other transformations of this step
			// to the context list, if not already there.
			AssociationList trans = tranStep.getTransformations();
			// Marking the step's other transformations on the context list makes their own codeGen
			// return early, so the shared step source code is emitted once.
			for (int i=1; i<trans.size(); i++) {
			   ClassifierMap tran = (ClassifierMap)trans.get(i);
			   if ( !request.onContextList(tran.getFQID()) )
			      request.addContextList(tran.getFQID());
			}
		} 
		else {
			// use classifierMap sourcecode
			sourceCode = classifierMap.getSourceCode();
		}
		
		if ( sourceCode == null ) {
		   // no source code available
		   throw new CodegenException(bundle.getString("PROCESS.NoSourceCode.msg.txt"));
		}

		// if one target (output)- set macro var for generic user written code
		if ( targets.size() == 1 ) {
		   DataTable  outTable = (DataTable)targets.get(0);
		   if (outTable instanceof PhysicalTable) {
		      PhysicalTableCG  outTableCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(outTable);
			  request.addSourceCode("%let _OUTPUT = %nrquote(")
			         .addSourceCode(outTableCG.getDataLocation(request, false, true))
				     .addSourceCode("); \n\n");
		    }
				
		
		}
		 
		// generate UWC
		request.genUWC(sourceCode, false, true);
	}

	// genValidVarName
	// adjust options VALIDVARNAME as necessary for VSAE
	private void genValidVarName(AssociationList sources, AssociationList targets, CodegenRequest request) throws MdException {

		String prevCase = request.getGlobalData("Case"),
		       prevSpecChar = request.getGlobalData("SpecChar"),
			   prevValidVarName = request.getGlobalData("ValidVarName");

		// string to hold new setting values
		String newCase = "N",
			   newSpecChar = "N";

		int tblCnt = 0;
			   
		boolean check=true,
				gotSpecChar=false,
				gotCase=false;

		// Pass 1 scans sources and pass 2 scans targets. Pass 2 is skipped once both flags are
		// already set.
		for ( int idxA=1; idxA<3; idxA++ ) {

		  AssociationList cmTables;
		  
		  // do we adjust forward (process sources) or reverse (process targets)
		  if ( idxA == 1 ) {
		     cmTables = sources;
		  }
		  else {
		     if ( gotSpecChar && gotCase || targets.equals(null) ) {
		        check = false;
		  	    break;
		     }
		     cmTables = targets;
		  }

		  // iterate forward or reverse
   		  for ( int idxB=0; idxB<cmTables.size(); idxB++ ) {
    		 // Each list is scanned only up to its first entry that isn't a DataTable.
    		 Object entry = cmTables.get(idxB);
    		 if ( entry instanceof DataTable ) {
				   // assign table
				   DataTable table = (DataTable)entry;

				   // ignore work table
				   if ( table instanceof WorkTable ) {
				       if ( idxA==2 ) // target
				   	      tblCnt++;
				   }
				   else {
				      if ( table instanceof ExternalTable ) {
				         EFIDataModel model = ((ExternalTableCG)CodeGenUtil.getCodeGenClass(table)).getModel();
				         if (model.isSpecialCharactersInColumnNamesEnabled()) {
				         	gotSpecChar = true;
				         	gotCase = true;
				         }
				         else if (model.isCaseSensitiveColumnNamesEnabled()) {
				            gotCase = true;
				         }
				      }
				      else {
				         // check for VSAE support
				         String  support = DBMSNamesPropertyHandler.getSpecCharPropertyValue(table);
				         if ( support.equals("Y") )
				 	      	gotSpecChar = true;
				 	 
 				 	   
				         // check for case support
			 	         support = DBMSNamesPropertyHandler.getCasePropertyValue(table);
				         if ( support.equals("Y") )
					      gotCase = true;
				      }
				      
				      // on reverse, reset work table count
				      if ( idxA == 2 ) {
				       	// A non-work target clears the work-table count, so the downstream check
				       	// at 304 runs only if every target is a work table.
				       	check = false;
				   	    tblCnt = 0;
				      }
				   }
			}
			else
			   break;	// stop at the first entry that is not a table
		 }
	 }
	 
  	 // all targets are work tables: look at the tables of their classifier maps
	 if ( targets.size() == tblCnt ) {
	    for ( int idxA=0; idxA<targets.size(); idxA++ ) {
	        AssociationList trgtCMs = ((DataTable)targets.get(idxA)).getSourceClassifierMaps(false);
			for ( int idxB=0; idxB<trgtCMs.size(); idxB++ ) {
			   AssociationList cmTrgts = ((ClassifierMap)trgtCMs.get(idxB)).getClassifierTargets();
			   for ( int idxC=0; idxC<cmTrgts.size(); idxC++ ) {
			   	  DataTable table = (DataTable)cmTrgts.get(idxC);
			   	  if ( table instanceof WorkTable )
		   	          check = true;
		   	      else {
		   	          if ( table instanceof ExternalTable ) {
		   	      	     EFIDataModel model = ((ExternalTableCG)CodeGenUtil.getCodeGenClass(table)).getModel();
				         if (model.isSpecialCharactersInColumnNamesEnabled()) {
				         	gotSpecChar = true;
				         	gotCase = true;
				         }
				         else if (model.isCaseSensitiveColumnNamesEnabled()) {
				         	gotCase = true;
				         }

		   	          }
		   	          else {
		   	            // check for VSAE 
		   	            String  support = DBMSNamesPropertyHandler.getSpecCharPropertyValue(table);
		   	            if ( support.equals("Y") )
		   	      		   gotSpecChar = true;

				        // check for case support
				        support = DBMSNamesPropertyHandler.getCasePropertyValue(table);
				        if ( support.equals("Y") )
				 	      gotCase = true;
	
					    check = false;	// didn't get a work table
		   	          }
		   	      }
			   }
			}
		}
	 }

	 if ( gotSpecChar )
		 newSpecChar = "Y";
		 
	 if ( gotCase )
		 newCase = "Y";

	 
	 // Options change only when check is false. That happens when a non-work target is found, or
	 // when pass 2 is skipped because sources already set both flags.
	 if ( !check ) {
        // change Pref Case System value, if different
		if ( !newCase.equals(prevCase) ) {
		   request.setGlobalData("Case", newCase);
		   // The value being replaced is kept under prevCase; prevSpecChar does the same for
		   // SpecChar.
		   request.setGlobalData("prevCase", prevCase);
		}
		
		 if ( !newSpecChar.equals(prevSpecChar) ) {
		     	  request.setGlobalData("SpecChar",newSpecChar);
		     	  request.setGlobalData("prevSpecChar",prevSpecChar);
		    	  // VALIDVARNAME=ANY is emitted only when special characters turn on and ANY isn't
		    	  // already in effect. Turning them off while ANY is set goes back to V7.
		    	  if ( newSpecChar.equals("Y") && !prevValidVarName.equals("ANY") ) {
		    	  		// reset validvarname 
		     		request.setGlobalData("ValidVarName", "ANY");
		   		    request.addSourceCode("options VALIDVARNAME = ANY; \n\n");
		     	  }
		     	  else if ( newSpecChar.equals("N") && prevValidVarName.equals("ANY") ) {
		     	  	// reset validvarname 
		     	  	request.setGlobalData("ValidVarName", "V7");
		   		    request.addSourceCode("options VALIDVARNAME = V7; \n\n");
		    	  }
		    	  
		 }
		 
	 }
	 
}	//  Close method 

	 // Close class 
}
