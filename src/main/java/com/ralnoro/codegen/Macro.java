package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.AssociationProperty;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.Prototype;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.metadata.Transformation;
import com.ralnoro.metadata.TransformationStep;

/**
 * Static helper only; the private constructor prevents instances.
 */
public class Macro
{
private static CodegenResource bundle = new CodegenResource(Macro.class);
  
// Property Role to generate outputs if any for the mapping.
private static final String OUTPUT = "OUTPUT";
private static final String INPUT = "INPUT";
private static final String MACRO_OPTIONS = "MACROOPTIONS";
private static final String INPUTS = "INPUTS";
private static final String OUTPUTS = "OUTPUTS";
private static final String SQL = "SQL";

private Macro() {
}
/*************************************************************************************************************************
 *  Macro
 ************************************************************************************************************************/
public static void executeUtility(CodegenRequest cRequest, ClassifierMap gTransform) 
  throws com.ralnoro.metadata.MdException 
{
  boolean outputExists = false;

  // get the first step of the mapping
  TransformationStep genStep = (TransformationStep)gTransform.getSteps(false).elementAt(0);

  // check if the step has using prototypes
  if (genStep.getUsingPrototypes().size() > 0)
  {
    // Only the first using prototype of the first step is inspected.
    AssociationList props = ((Prototype) genStep.getUsingPrototypes().get(0)).getPrototypeProperties();

    for (int k = 0; k < props.size(); k++)
    {
      AssociationProperty pp = (AssociationProperty)props.get(k);

      if (pp.getMetadataType().equalsIgnoreCase(OUTPUT))
      {
        // outputs exist for macro mapping
        outputExists = true;
      }

      // This runs once for every INPUT property found, not just once.
      if (pp.getMetadataType().equalsIgnoreCase(INPUT))
      {
        // check for external tables
        cRequest.checkSourcesForExternalTable(gTransform);
      }
    }
  }

  // check for external tables and require a path for them if need be
  if (outputExists)
  {
    // if a target exists then generate the output
    cRequest.checkTargetsForExternalTable(gTransform);

    // Only the first target is used; its location is published as _OUTPUT and then deleted.
    if (gTransform.getClassifierTargets().size() >= 1)
    {
      String tLocation = cRequest.getTargetTableCG(gTransform).getDataLocation(cRequest, false, true);
      cRequest.addCommentLine(bundle.getString("Macro.TargetTable.comment.txt")).addSourceCode("%let _OUTPUT = %nrquote(").addSourceCode(tLocation).addSourceCode("); \n\n");

      // handle the delete table request - in this situation we are only going to get one table
      cRequest.genTableDelete(tLocation);
    }
  }

  // derive the stored configuration for the template from the using step property
  TextStore macroStoredCfg = ((Property)gTransform.getUsingPrototype().getProperties().get(0)).getStoredConfiguration();
  StringBuffer template = new StringBuffer(macroStoredCfg.getStoredText());

  // Provide the macro options
  AssociationList propSet = gTransform.getPropertySets();
  PropertySet macroOpts = null;

  for (int i = 0; i < propSet.size(); i++)
  {
    PropertySet propSt = (PropertySet)propSet.get(i);

    // The role is matched exactly and case-sensitively; the first matching set wins.
    if (propSt.getSetRole().equals(MACRO_OPTIONS))
    {
      // found the Macro Options Set so generate the options
      macroOpts = propSt;
      break;
    }
  }

  String delim = " ";

  if (macroOpts != null)
  {
    AssociationList mProps = macroOpts.getProperties();

    if (mProps.size() > 0)
    {
      cRequest.addCommentLine(bundle.getString("Macro.Options.comment.txt"));
    }

    for (int op = 0; op < mProps.size(); op++)
    {
      Property prop = (Property)mProps.get(op);
      String name = prop.getPropertyName();

      // Falls back to the object name when the property name is null or blank.
      if (name == null || name.trim().length() == 0)
      {
        name = prop.getName();
      }

      // The role is matched as a substring. A role containing SQL as well gives a comma-separated
      // list, otherwise a blank-separated one.
      if (prop.getPropertyRole().indexOf(INPUTS) != -1 || prop.getPropertyRole().indexOf(OUTPUTS) != -1)
      {
        // generate a macro variable holding the column list
        Transformation propTrans = (Transformation)prop.getSpecTargetTransformations().elementAt(0);
        // Only the first spec target transformation supplies the columns.
        AssociationList sourceSpecs = propTrans.getSourceSpecifications(false);

        // set the comma delimiter for an SQL list, else the blank one
        if (prop.getPropertyRole().indexOf(SQL) >= 0)
        {
          delim = ",";
        }
        else
        {
          delim = " ";
        }

        String columNames = cRequest.makeColumnList(sourceSpecs, false, "        ", false, delim, "");
        // trim removes the indent passed to makeColumnList.
        cRequest.addSourceCode("%let ").addSourceCode(name).addSourceCode(" = ").addSourceCode(columNames.trim()).addSourceCode(";\n");
      }
      else
      {
        // generate a nrquote macro for the SAS variable
        // the option value may be under default value
        String value = cRequest.getEscapedMacroValue(prop.getDefaultValue());
        // Other options take their default value, escaped and wrapped in %nrquote.
        cRequest.addSourceCode("%let ").addSourceCode(name).addSourceCode(" = %nrquote(").addSourceCode(value).addSourceCode(");\n");
      }
    }

    cRequest.addSourceCode("\n");
  }

  // Generate the list of keep columns, as custom code in the template may require them
  // This may be an empty list but try...
  if (gTransform.getClassifierTargets().size() > 0)
  {
    // keep is emitted only when the first target is a DataTable, and it may be empty.
    if (gTransform.getClassifierTargets().elementAt(0) instanceof DataTable)
    {
      String colnames = cRequest.makeColumnList(((DataTable)gTransform.getClassifierTargets().elementAt(0)).getColumns(), false, "        ", false, " ", "");
      cRequest.addCommentLine(bundle.getString("Macro.Keep.comment.txt")).addSourceCode("%let keep = ").addSourceCode(colnames.trim()).addSourceCode(";\n\n");
    }
  }

  // write out the template
  if (template != null)
  {
    // The template comes after every %let, so it can refer to _OUTPUT, the options and keep.
    cRequest.addSourceCode(template).addSourceCode("\n");
  }

  // generate the SYSERR and SYSRC tests
  cRequest.genRCSetCall("&syserr", false);
  // syserr and sysrc are checked with the false flag; sqlrc uses the default form.
  cRequest.genRCSetCall("&sysrc", false);

  // generate the SQLRC check
  cRequest.genRCSetCall("&sqlrc");

}

}   // end of Macro class
