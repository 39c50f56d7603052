package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.RowSelector;
import com.ralnoro.workspace.OptionsPropertyHandler;

public class Extract
{
  private static CodegenResource bundle;
  private static final String VIEW_OPTION = "VIEW";

  static 
  {
    bundle = new CodegenResource(Extract.class);
  }

  private Extract()
  {
  }

  public static void executeUtility(CodegenRequest paramCodegenRequest, ClassifierMap paramClassifierMap)
    throws MdException
  {
    paramCodegenRequest.checkSourceAndTarget(paramClassifierMap);
    paramCodegenRequest.checkTargetsForExternalTable(paramClassifierMap);
    paramCodegenRequest.checkSourcesForExternalTable(paramClassifierMap);
    DataTableCG localDataTableCG = paramCodegenRequest.getTargetTableCG(paramClassifierMap);

    RowSelector localRowSelector = paramClassifierMap.getAssociatedRowSelector();
    String whereClause = null;
    if (localRowSelector != null)
    {
      RowSelectorCG localRowSelectorCG = (RowSelectorCG)CodeGenUtil.getCodeGenClass(localRowSelector);
      String expression = localRowSelectorCG.getExpression(paramCodegenRequest);
      if (expression.length() > 0)
      {
        whereClause = new StringBuffer().append("where ").append(expression).toString();
      }
    }

    OptionsPropertyHandler localOptionsPropertyHandler = new OptionsPropertyHandler(paramClassifierMap);
    String viewOption = localOptionsPropertyHandler.getSpecificOptionValue("VIEW");
    boolean createView = localOptionsPropertyHandler.stringToBoolean(viewOption, true);
    if (!AutoExtract.columnMapping(paramClassifierMap, paramCodegenRequest, localDataTableCG.getDataLocation(paramCodegenRequest), true, whereClause, true, createView, false))
    {
      throw new CodegenException(bundle.messageString("Extract.NoMappings.txt"));
    }
    paramCodegenRequest.genRCSetCall("&sqlrc");
  }
}
