package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.TransformUtil;

import java.util.ArrayList;
import java.util.List;

public class Append {
	private static CodegenResource  bundle = new CodegenResource(Append.class);
	
	private static final String WORKVIEW_OPTION = "WORKVIEW";
	private static final String TABLE_EXIST_CONDITION = "Condition9";	
	
	/**
	 * Only the static methods are used.
	 */
	private Append(){
	
	}
	
   /**
    * Generates the code for the Append Target Table transformation.
    *
    * @param request the request the code is generated into.
    * @param map the deploy's ClassifierMap, which contains information about the source columns,
    *        target tables, mapping transformations which may give insight about special code
    *        generation, and so on.
    * @exception com.ralnoro.metadata.MdException for general Metadata Exception
    */
   public static void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {

      request.checkSourceAndTarget(map);
      request.checkTargetsForExternalTable(map);
      request.checkSourcesForExternalTable(map);

      OptionsPropertyHandler opHandler = new OptionsPropertyHandler(map);
      boolean workView = opHandler.stringToBoolean(opHandler.getSpecificOptionValue(WORKVIEW_OPTION),true);
      
      // For append target table ...
      DataTable targetTable = request.getTargetTable(map);
      request.genTableDelete(targetTable);
      String targetLocation =  ((PhysicalTableCG) CodeGenUtil.getCodeGenClass(targetTable)).getDataLocation(request);

      // Get events which can trigger this utility. And check if there are events defined
      AssociationList events = ((TransformationStep) map.getSteps(false).get(0)).getTriggeredEvents();
      boolean evtsDefined = false;
      if (events.size() >0) {
    	  evtsDefined = true;
      }
      // For set statment ... which will be joining all the information for the possibly 1 or more tables
      List setSources = new ArrayList();
      AssociationList sources = map.getClassifierSources();
      for (int i=0; i < sources.size(); i++) { // for each source table ...
	
    	 DataTable sourceTable = (DataTable) sources.get(i);
         String curSource = ((DataTableCG)  CodeGenUtil.getCodeGenClass(sourceTable)).getDataLocation(request);
         String sourceLibref = PhysicalTableCG.getLibref(curSource);
         // Work table names come from the source index, so each source gets its own name and set
         // order follows source order.
         String setStatementSrc = new StringBuffer().append("work.").append(TransformUtil.createWorkTableName(i)).toString();
         //If User defined events, generate the check for the Table_Exists condition
         if (evtsDefined) {
        	 // Runs once per source, so etls_tableExists is redefined and called immediately for
        	 // each source before that source's mapping code.
        	 genCodeConditionCheck(request, events, sourceLibref, sourceTable);
         }
         // Apply transformations if any
         boolean mapped  = AutoExtract.columnMapping(map, request, setStatementSrc, sourceTable);
         // A mapped source is read from its work table; an unmapped one is read from its own
         // location.
         if (mapped) {
        	 setSources.add(setStatementSrc);
         } else {
        	 setSources.add(curSource);
         }
      }
            
      // Generate the data statement
      request.addSourceCode("data ").addSourceCode(targetLocation);	 

      // Generate a view when the WORKVIEW option is set
      if (workView) {
    	  // Naming the view after the data location makes the target a view instead of a stored
    	  // table.
    	  request.addSourceCode(" / view=").addSourceCode(targetLocation);
      }
      
      // Ending the data statement
      request.addSourceCode(";\n").indent().addSourceCode("set ");
      
      // Generate the set statement source table[s] ...
      for (int i=0; i<setSources.size(); i++) {
	// Sources after the first go on new lines, separated only by whitespace, so set reads them one
	// after another.
	if (i>0) {
	  request.addSourceCode("\n    ");
	}
	request.addSourceCode( (String) setSources.get(i) );

      }
      request.addSourceCode(";\n");
      
      // to generate the keep statement ...
      String keepList = request.makeColumnList(targetTable, "       ");
      // With an empty column list no keep statement is written, and every column from the set
      // sources remains.
      if (keepList.length()>0){
			request.addSourceCode("keep ").addSourceCode(keepList).addSourceCode("; \n");    	  
      }
      request.unIndent().addSourceCode("run;\n\n");	// ending the code chunk for data chunk
      request.genRCSetCall("&syserr");
   }

   /** 
    * Generate the object code part for conditional check
    * 
    * @param request
    * @param events
    * @param sourceLibref
    * @param sourceTable
    */
   private static void genCodeConditionCheck(CodegenRequest request, AssociationList events, String sourceLibref, DataTable sourceTable) throws MdException{
      //check if the user defined the exists event..
	   String sourceLocation = ((DataTableCG) CodeGenUtil.getCodeGenClass(sourceTable)).getDataLocation(request);
	   for (int i=0; i<events.size(); i++) {
		   Event event = (Event)events.get(i);
		   // Only events whose role equals Condition9 emit code, and every matching event emits
		   // its own macro definition and call.
		   if (event.getEventRole().equals(TABLE_EXIST_CONDITION)) {
			   // Generate description of the macro
			   request.addCommentLine(bundle.getString("Append.EventMacroDesc.txt"));
			   // build the conditioncheck macro
			   request.addSourceCode("%macro etls_tableExists; \n\n").indent();
			   // The 3rd argument, dbxrc, names the macro variable used for the existence check result.
			   request.genTableExist(sourceLocation, "BOTH", "dbxrc");
			   
			   // Generate the condition code check
			   request.addSourceCode(event.getCondition().trim()).addSourceCode("\n").addSourceCode("%do; \n");	// Condition
			   // Generate the actions for the condition
			   request.addSourceCode("\n").indent();
			   // check if any of the propertyset are defined
			   if (event.getPropertySets().size() > 0) {
			   		AssociationList actionProperties = CodeConditionOptionsUtil.getActionsPropertySet(event, true).getSetProperties();
			   		for (int j=0; j< actionProperties.size(); j++){
			   			// get macro code 
			   			request.addSourceCode(CodeConditionOptionsUtil.getActionMacroCall((Property) actionProperties.get(j), sourceTable, sourceLibref));
			   		}
			   } else {
				   // Aborts generation for a matching event without property sets, after its macro
				   // header and condition were already added to the request.
				   throw new CodegenException(bundle.getString("ReturnCodeCheck.NoPropertySets.msg.txt"));
			   }
			   // end of the body of the macro, and call the macro 
			   request.unIndent().addSourceCode("%end; \n\n").unIndent().addSourceCode("%mend etls_tableExists; \n").addSourceCode("%etls_tableExists; \n\n");
		   }
	   }
   }
}
