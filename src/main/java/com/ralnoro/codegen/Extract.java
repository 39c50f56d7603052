/*
 * Static helper that generates an extract step. It validates the classifier map's sources and
 * targets, including the external-table checks, and builds an optional where clause from the map's
 * row selector. It reads the VIEW option, which defaults to true, and passes all of this with the
 * target's data location to AutoExtract.columnMapping. A false result raises CodegenException;
 * otherwise the return code is set from &sqlrc.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.RowSelector;
import com.ralnoro.workspace.OptionsPropertyHandler;

public class Extract
{
  private static CodegenResource bundle;
  /**
   * Same name as the literal passed to getSpecificOptionValue below.
   */
  private static final String VIEW_OPTION = "VIEW";

  static 
  {
    bundle = new CodegenResource(Extract.class);
  }

  /**
   * The private constructor blocks instances; only the static method is used.
   */
  private Extract()
  {
  }

  public static void executeUtility(CodegenRequest request, ClassifierMap classifierMap)
    throws MdException
  {
    request.checkSourceAndTarget(classifierMap);
    request.checkTargetsForExternalTable(classifierMap);
    request.checkSourcesForExternalTable(classifierMap);
    DataTableCG targetTableCG = request.getTargetTableCG(classifierMap);

    RowSelector rowSelector = classifierMap.getAssociatedRowSelector();
    String whereClause = null;
    if (rowSelector != null)
    {
      RowSelectorCG rowSelectorCG = (RowSelectorCG)CodeGenUtil.getCodeGenClass(rowSelector);
      String expression = rowSelectorCG.getExpression(request);
      // An empty expression leaves whereClause null, so no filter is passed. For example, "age >
      // 30" becomes "where age > 30".
      if (expression.length() > 0)
      {
        whereClause = new StringBuffer().append("where ").append(expression).toString();
      }
    }

    OptionsPropertyHandler optionsHandler = new OptionsPropertyHandler(classifierMap);
    String viewOption = optionsHandler.getSpecificOptionValue("VIEW");
    // The second argument, true, is the default handed to stringToBoolean, so a view is requested
    // unless the option says otherwise.
    boolean createView = optionsHandler.stringToBoolean(viewOption, true);
    // Uses the target's no-argument data location; a false return from columnMapping means no
    // column mapping was produced.
    if (!AutoExtract.columnMapping(classifierMap, request, targetTableCG.getDataLocation(request), true, whereClause, true, createView, false))
    {
      throw new CodegenException(bundle.messageString("Extract.NoMappings.txt"));
    }
    request.genRCSetCall("&sqlrc");
  }
}
