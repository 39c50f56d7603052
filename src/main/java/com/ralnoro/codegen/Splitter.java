package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.RowSelector;
import com.ralnoro.metadata.TransformationStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Splitter implementation handling SAS code generation for generic,
 * non-DBMS data. A splitter evaluates the row selection criteria
 * on each row being read and writes the row to each destination
 * table whose condition is true.
 */
public class Splitter {

    /** Temp table name for mapping data. */
    private static final String TEMP_MAPPED_NAME = "work.etls_mapped";
    
    /** Private constructor - only static methods. */
    private Splitter() {
    }

    /** Executes the splitter SAS code. */
    public static void executeUtility(
		 CodegenRequest gen,
		 ClassifierMap deployment) throws MdException {
	    
	   /* Input argument checking */
	   gen.checkSourceAndTarget(deployment);
	   gen.checkTargetsForExternalTable(deployment);
	   gen.checkSourcesForExternalTable(deployment);
	   
	   /* Variables used in scanning */
	   List whens = new ArrayList();
	   
	   // Retrieve the source table reference
	   DataTableCG tableCG = gen.getSourceTableCG(deployment);
	   String sourceTableOptions = tableCG.getSourceTableOptions(true).trim();
	   
	   // extract the table splitter container
	   TransformationStep splitContainer = (TransformationStep) 
	      deployment.getSteps(false).get(0);
	   AssociationList transMaps = splitContainer.getTransformations();
	   
	   // generate the table delete for each target
	   int targetSize = transMaps.size();
	   List codes = new ArrayList(targetSize);
	   List maps = new ArrayList(targetSize);
	   // The first pass collects every target location so that all targets are deleted before the
	   // data step writes any of them. The codes and maps lists share indexes with transMaps.
	   for (int ii = 0; ii < targetSize; ii++) {
	     ClassifierMap transMap = (ClassifierMap) transMaps.get(ii);
	     DataTableCG target = gen.getTargetTableCG(transMap);
	     // Access path code for each target is generated before that target's location is read.
	     target.accessPath(gen);
	     codes.add(target.getDataLocation(gen));
	     maps.add(transMap);
	   }
	   gen.genTableDelete(codes);
	   
	   // get the list of targets from the split step.
	   for (int ii = 0; ii < targetSize; ii++) {
		    // All targets go into one data statement, one per line, and the ";" is added after the
		    // loop. For example: data a, then b on the next line.
		    if (ii == 0) { 
		        gen.addSourceCode("data ")
		           .addSourceCode((String)codes.get(ii));
		    } else {
		    	gen.addSourceCode("\n")
		           .addSourceCode("     ")
		           .addSourceCode((String)codes.get(ii));
		    }
	   
		    ClassifierMap map =
		        (ClassifierMap)transMaps.get(ii);
		        
		    /* Retrieve row selection criteria definition as
			 * specified using SAS comparison operators.
			 * Recognized row selectors can be:
			 * - All Rows
			 * - Row Selection Conditions
			 * - Custom Row Selection Conditions
			 */
			boolean hasSelectionCriteria = false;
		    RowSelector rowSelect = map.getAssociatedRowSelector();
		    if (rowSelect != null) {
              RowSelectorCG rowSelectCG = (RowSelectorCG)
                 CodeGenUtil.getCodeGenClass(rowSelect);
		      String rowSelectName =
		          rowSelect.getRowsSelected().toUpperCase();
		      // Selector kinds are compared by upper-case prefix. "All Rows", no selector, or an
		      // empty expression all fall through to an unconditional output.
		      if (!rowSelectName.startsWith("All Rows".toUpperCase())) {
			     String rowConditional =
			         rowSelectCG.getExpression(gen);
			     if (rowConditional.length() > 0) {
			         hasSelectionCriteria = true;
			         whens.add( rowConditional );
	                 // For "Row Selection Conditions" the expression is followed by then output
	                 // target. For other kinds only a newline is added, so any output for this
	                 // target comes from the expression text itself.
	                 if (rowSelectName.startsWith(
	              		   "Row Selection Conditions".toUpperCase())) {
	                     whens.add(
	    	    		     " then \n" +
	    	    		     gen.getDefaultIndent() + "output " +
	    	    		     codes.get(ii) + ";\n");
			         } else {
	    	    	     whens.add("\n");
			         }
			     }
		      }
			}
		    if (!hasSelectionCriteria) {
		       whens.add( 
		    	   "output " + codes.get(ii) + ";\n" );
		    }
		    // Each map is recorded once on the context list.
		    if (!gen.onContextList( map.getFQID() ) ) {
				gen.addContextList( map.getFQID() );
		    }
	   }
	   
	   // add the subsetting statement
	   gen.addSourceCode(";\n")
	      .indent()
	      .addSourceCode("set &SYSLAST");
	   if (sourceTableOptions.length()>0) {
          gen.addSourceCode(" ").addSourceCode(sourceTableOptions);
	   }
	   gen.addSourceCode(";\n");
	   
	   // append all the output statements
	   for (int ii = 0; ii < whens.size(); ii++) {
		  String when = (String)whens.get(ii);
		  gen.addSourceCode(when);
	    }
	   
	   gen.unIndent()
	      .addSourceCode("run;\n\n");
	   gen.genRCSetCall("&syserr");
	   
	   // add in mapping for each target and check if we need to remap
	   for (int ii = 0; ii < codes.size(); ii++) {
		   // When columnMapping returns true, the mapped result in work.etls_mapped is copied over
		   // the target and the temporary table is then deleted.
		   if (AutoExtract.columnMapping( 
				   TEMP_MAPPED_NAME,
		    		(ClassifierMap)maps.get(ii),
					gen, 
					(String)codes.get(ii),
					"")) {
		    	  gen.addSourceCode("data ").addSourceCode((String)codes.get(ii))
		    	     .addSourceCode("; \n")
		    	     .indent()
		    	     .addSourceCode("set ").addSourceCode(TEMP_MAPPED_NAME)
		    	     .addSourceCode("; \n")
		    	     .unIndent()
		    	     .addSourceCode("run; \n\n");   
	        	  gen.genTableDelete(TEMP_MAPPED_NAME);
	         }
	   }
	}
}
