package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Extension;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MiningResult;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.TextStore;

import java.util.ArrayList;
import java.util.List;

/** Utility code generation for the Mining Results process.
 */
public class SasMiningResults {

   /** Resource data reference. */
   private static CodegenResource bundle = 
      new CodegenResource(SasMiningResults.class);
 
   /** System option for generating additional options into
     * the DATA step. */
   private static final String SYSTEM_OPTIONS = "SystemOptions";
   /** Name of generated mining results columns that
     * are created for the model key. */
   private static final String GEN_MODEL_KEY = 
      "Generated ModelKey Column";
   /** Name of generated mining results columns that
     * are created for the datetime. */
   private static final String GEN_DATE_TIME = 
      "Generated DateTime Column";
   /** Name of generated mining results columns that
     * are created for the date. */
   private static final String GEN_DATE = 
      "Generated Date Column";
   /** Extension name in model to hold the SBCS key. */
   private static final String KEY_CODE = "Key";

   /** Private constructor - only static methods. */
   private SasMiningResults() {
   }

   /** Executes the mining results SAS code generator.
    * @param gen - request to create code fragment.
    * @param deployment top level deployment object.
    */
   public static void executeUtility(
		 CodegenRequest gen,
		 ClassifierMap deployment) throws MdException {
	   
		/* Input argument checking */
		gen.checkSourceAndTarget(deployment);
		// Both targets and sources are checked for external tables before any scanning.
		gen.checkTargetsForExternalTable(deployment);
		gen.checkSourcesForExternalTable(deployment);
		
		/* variables used in scanning. */
		boolean miningError = true;
		TextStore modelCode = null;
		Extension modelKey = null;
		Column c = null;
		DataTable source = null;
		List miningInputs = new ArrayList();
	    
		/* Overall strategy is to scan the source tables looking for a mining model.
		 * If we find it then locate all the features in the input table */
		AssociationList sources = deployment.getSourceSpecifications();
		// If several MiningResult sources are listed, the last one sets source, inputs and key.
		// Model code is replaced only when a later model has source code.
		int sourceSize = sources.size();
		for (int ii = 0; ii < sourceSize; ii++) {
		  Root sourceSpec = (Root) sources.get(ii);
		  if (sourceSpec instanceof MiningResult) {
		    // only one mining model should be present as a source
		    MiningResult miningModel = (MiningResult) sourceSpec;
		 
		    // locate the model code and the input features of this model
		    if (!miningModel.getSourceCodes().isEmpty()) {
		      // should only be one source code definition
		      modelCode = (TextStore) miningModel.getSourceCodes().get(0);
		    }
		    AssociationList srcDefs = miningModel.getTransformationSources();
		    // This is cleared before the input check, but a model without transformation sources
		    // throws, so any model that survives the loop has inputs.
		    miningError = false;
		    if (!srcDefs.isEmpty()) {
		      AssociationList fms = deployment.getFeatureMaps();
		      source = (DataTable)srcDefs.get(0);
		      miningInputs = source.getColumns();
		      // validate that the features being requested are there to be found
		      int size = miningInputs.size();
		      // Every column of the model's input table must be a target of some non-user-defined
		      // feature map, or generation stops.
		      for (int jj = 0; jj < size; jj++) {
		        c = (Column)miningInputs.get(jj);
		        FeatureMap fm = findFeatureMapForColumn(fms,c);
		        if (fm==null) {
		          throw new CodegenException(bundle.getString(
		             "SasMiningResults.NoFMsforRequiredInput.msg.txt"));
		        }
		      }
			  // scan list of extensions looking for the model key for scb
			  AssociationList extensions = miningModel.getExtensions();
			  // If several extensions are named Key, the last one is used. If none is, modelKey
			  // stays null and the key column gets an empty string.
			  for (int ll = 0; ll < extensions.size(); ll++) {
			  	Extension ext = (Extension) extensions.get(ll);
			  	if (ext.getName().equals(KEY_CODE) ) {
			  		modelKey = ext;
			  	}
			  }
		    } else {
		      throw new CodegenException(bundle.getString(
           "SasMiningResults.NoRequiredInputs.msg.txt"));
		    }
		  }
		}
		
		// was a model found?
		if (miningError) { 
		  throw new CodegenException(bundle.getString(
        "SasMiningResults.NoMiningModel.msg.txt"));
		}
		
		// get the source and target tables of the mapping
		DataTable inputTable = 
		  (DataTable) deployment.getClassifierSources().get(0);
		String inputTableOptions = ((DataTableCG)CodeGenUtil.getCodeGenClass
		   (inputTable)).getSourceTableOptions(true);
		   
		DataTable target = 
		  (DataTable) deployment.getClassifierTargets().get(0);
		DataTableCG targetCG = 
		  (DataTableCG)CodeGenUtil.getCodeGenClass(target);
		String targetTableName = targetCG.getDataLocation(gen);
		String tableOptions = targetCG.getTargetTableOptions(false);
		
		// build the list of columns from the input table which match
		// the target columns. Remove any that were part of the input
		// features.
		List targets = new ArrayList();
		AssociationList inputCols = inputTable.getColumns();
		AssociationList outCols = target.getColumns();
		int len = inputCols.size();
		// A target column is carried over only if it matches an input column by name, type and
		// length. Model input columns are skipped because they go to the column mapping
		// separately.
		for (int ii = 0; ii < len; ii++) {
		  Column col = (Column) inputCols.get(ii);
		  Column sc = findColumnInList(outCols,col);
		  if (sc != null) {
		    // found a programmatic match by name
		    // remove any that match the previous input list
		    Column findc = findColumnInList(miningInputs,col);
		    if (findc == null) {
		      targets.add(sc);
		    }
		  }
		}
		
		// write the system options for target
		gen.genAdditionalSystemOptions(deployment, SYSTEM_OPTIONS);
		
		// Emit table delete for target since the data step is not a 'modify'.
		gen.genTableDelete( target );

		// call column mapping to get a set statement to explode results
		AutoExtract.columnMapping(
		  deployment,
		  gen,
		  inputTableOptions,
		  source.getName(), 
		  miningInputs,
		  targets);
		
		// add the data step to handle the model key and current date time
		AssociationList cols = target.getColumns();
		// The keep list holds every target column, including the generated key and date columns
		// assigned below.
		String keepCols = gen.makeColumnList(cols,"                ");
		StringBuffer values = new StringBuffer();
		for (int ii = 0; ii < cols.size(); ii++) {
            Column col = (Column) cols.get(ii);
            String name = ((ColumnCG)CodeGenUtil.getCodeGenClass(col)).getColumnName(gen);
            String desc = col.getDesc();
            // Generated columns are recognised only by an exact description match. For example, a
            // column described "Generated Date Column" gets name = date();. The key value is
            // written inside double quotes.
            if (desc.equals(GEN_MODEL_KEY)) {
                values.append(name).append(" = \"") 
                  .append(modelKey == null ? "" : modelKey.getValue()).append("\";\n");
            } else if (desc.equals(GEN_DATE_TIME)) {
                values.append(name).append(" = ").append("datetime();\n");
            } else if (desc.equals(GEN_DATE)) {
                values.append(name).append(" = ").append("date();\n");
            }
        }
		// The step is written as a DATA step view with the same name as the target, so its
		// statements run whenever the view is read.
		gen.addSourceCode("data ").addSourceCode(targetTableName) 
		  .addSourceCode("\n") 
		  .addSourceCode("        (keep = ").addSourceCode(keepCols);
		if (tableOptions.length()>0) {
		  gen.addSourceCode("\n") 
			.addSourceCode("         ").addSourceCode(tableOptions);
		}
		gen.addSourceCode(") \n")
		  .addSourceCode("    / view = ")
		  .addSourceCode(targetTableName).addSourceCode("; \n\n")
		  .indent();
		
		// set the data step with the catalog information
		// and add in the exploded features and output columns.
		gen.addSourceCode("set &SYSLAST") ;
		// &SYSLAST is the most recently created data set. The input table options are applied to
		// it.
		if (inputTableOptions.length()>0) {
			gen.addSourceCode(" ").addSourceCode(inputTableOptions); 
		}
		gen.addSourceCode("; \n\n")
		  .addSourceCode(values.toString()).addSourceCode("\n");
		// add in the psuedo sas code from the model.
		if (modelCode != null) {
            // Model code is inserted verbatim after the generated value assignments. A model
            // without code fails only at this point.
            gen.addSourceCode(modelCode.getStoredText());
		} else {
		  throw new CodegenException(bundle.getString(
          "SasMiningResults.NoMiningModelCode.msg.txt"));
		}
		gen.unIndent().addSourceCode("\n")
		   .addSourceCode("run; \n");
		// The return code is taken from &syserr of the step just emitted.
		gen.genRCSetCall("&syserr");
		   
	}
	
	/** Retrieves the fm which contains a the column or null. */
	public static FeatureMap findFeatureMapForColumn(
	   AssociationList fms, Column c) throws MdException 
	{
	  for (int ii = 0, mx=fms.size(); ii < mx; ii++) {
	    FeatureMap fm = (FeatureMap) fms.get(ii);
	    // User-defined feature maps never count. Membership is tested with contains on the map's
	    // target list.
	    if (fm.getIsUserDefined()==0 && fm.getFeatureTargets().contains(c)) {
		  return fm;
		}
	  }
	  return null;
	}
	
	/* Retrieves the column from the list which matches by name, 
     * type and length or null. */
	public static Column findColumnInList(List l, Column c) 
	  throws MdException 
	{
	  for (int ii = 0, mx=l.size(); ii < mx; ii++) {
	    Column fc = (Column) l.get(ii);
		// Name, type and length must all be equal. Names compare case-sensitively, so a length of
		// 8 does not match 12.
		if (c.getSASColumnName().equals(fc.getSASColumnName()) &&
		    c.getSASColumnType().equals(fc.getSASColumnType()) &&
		    c.getSASColumnLength() == fc.getSASColumnLength() ) {
		  return fc;
		}
	  }
	  return null;
	}
	
}
