/*
 * Generates a PROC SQL step that copies a source table into an output view or table whose columns
 * follow the target column order, using the model's feature maps to rename, resize, reformat or
 * compute each target column. The many columnMapping overloads only fill defaults from the
 * constants and funnel into the sixteen-argument method, which does all the work. That method
 * resolves the output name and the tables, builds one select item per target column, and decides
 * whether the output would differ from the source. It then writes into the CodegenRequest in a
 * fixed order: table delete, optional option switch, missing-target note, the SQL step, option
 * restore, and a SYSLAST assignment. It returns true only when code was written.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.workspace.ExpressionParser;
import com.ralnoro.workspace.TableLoaderOptions;
import com.ralnoro.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper; all state is the message bundle and the default constants below.
 */
public class AutoExtract {

  /**
   * Supplies every user-facing message and generated comment text, looked up by key.
   */
  private static CodegenResource bundle = new CodegenResource(AutoExtract.class);

  private static final boolean DERIVED = false; // map derived (expression) feature maps too
  private static final String VIEWNAME = "work.mapped"; // default name of the output table
  private static final String INPUT_TABLE = "&SYSLAST"; // default name of the input table
  private static final String INPUT_TABLE_BLANK = ""; // blank: use the source table's data location
  private static final String DSOPTIONS = "(&SYSOPT)"; // default options on source table
  private static final String DSOPTIONS_BLANK = ""; // blank: the source table's own options when it is read by its data location
  private static final DataTable SOURCE_TABLE = null; // null: use the first source in the model
  private static final DataTable TARGET_TABLE = null; // null: use the first target in the model
  private static final boolean CREATE_VIEW = true; // use CREATE VIEW instead of CREATE TABLE
  private static final boolean IGNORE_LOADTIME = false; // skip the load-time column handling
  private static final List IGNORE_COLUMNS = null; // target columns passed through unmapped
  private static final List TARGET_COLUMNS = null; // specific target columns
  private static final List EXTRA_COLUMNS = null; // extra columns to add to output
  private static final String WHERE_CLAUSE = null; // SQL-style where clause to filter data
  private static final boolean EXTRACT_REQUIRED = false; // generate code even when nothing needs mapping
  private static final boolean GEN_COMMENTS = true; // add comments to generated code

  // -- other constants
  private static final String LOADTIME_OPTION = "LOADTIME";
  /**
   * The role strings are compared case-insensitively with each feature map's transform role; a map
   * whose role matches none of these three is skipped.
   */
  private static final String ONE_TO_ONE_ROLE = "ONETOONE";
  private static final String MANY_TO_ONE_ROLE = "MANYTOONE";
  private static final String DERIVED_ROLE = "DERIVED";

  /**
   * No instances; every entry point is a static overload.
   */
  private AutoExtract() {}

  /**
   * All defaults: the default input name and options constants are used as given, so the FROM
   * names INPUT_TABLE rather than the source table's data location.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request)
      throws MdException
  {
    return columnMapping(model, request, DERIVED, VIEWNAME, INPUT_TABLE, DSOPTIONS,
        SOURCE_TABLE, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * Caller picks the input name, its options and whether derived maps are used; everything else is
   * default.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      String inputTableName, String dsops, boolean mapDerived)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, VIEWNAME, inputTableName, dsops,
        SOURCE_TABLE, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * Options are blank with the default input name, so the main method fills them only if the
   * source table's data location happens to equal that name.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      String outputTableName, boolean mapDerived, String whereClause, boolean extractRequired)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, outputTableName, INPUT_TABLE,
        DSOPTIONS_BLANK, SOURCE_TABLE, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, whereClause, extractRequired);
  }

  /**
   * One of only two entry points that can turn generated comments off; every other overload
   * reaches the fifteen-argument form, which passes true.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      String outputTableName, boolean mapDerived, String whereClause, boolean extractRequired,
      boolean createView, boolean genComments)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, outputTableName, INPUT_TABLE,
        DSOPTIONS_BLANK, SOURCE_TABLE, TARGET_TABLE, createView, IGNORE_LOADTIME,
        IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS, whereClause, extractRequired, genComments);
  }

  /**
   * Only the options on the default input name differ from the defaults.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      String dsops)
      throws MdException
  {
    return columnMapping(model, request, DERIVED, VIEWNAME, INPUT_TABLE, dsops,
        SOURCE_TABLE, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * Output name comes first here to keep this signature distinct from the (model, request, dsops)
   * overload.
   */
  public static boolean columnMapping(String outputTableName, ClassifierMap model,
      CodegenRequest request, String dsops)
      throws MdException
  {
    return columnMapping(model, request, DERIVED, outputTableName, INPUT_TABLE, dsops,
        SOURCE_TABLE, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  public static boolean columnMapping(String outputTableName, ClassifierMap model,
      CodegenRequest request, String inputTableName, String dsops)
      throws MdException
  {
    return columnMapping(model, request, DERIVED, outputTableName, inputTableName, dsops,
        SOURCE_TABLE, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  public static boolean columnMapping(String outputTableName, ClassifierMap model,
      CodegenRequest request, String inputTableName, String dsops, boolean createView)
      throws MdException
  {
    return columnMapping(model, request, DERIVED, outputTableName, inputTableName, dsops,
        SOURCE_TABLE, TARGET_TABLE, createView, IGNORE_LOADTIME, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * Same as the defaults except for the input name and its options.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      String inputTableName, String dsops)
      throws MdException
  {
    return columnMapping(model, request, DERIVED, VIEWNAME, inputTableName, dsops,
        SOURCE_TABLE, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * An explicit targetColumns list means the main method never looks up a target table from the
   * model.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      String dsops, String outputTableName, List targetColumns, List extraColumns)
      throws MdException
  {
    return columnMapping(model, request, DERIVED, outputTableName, INPUT_TABLE, dsops,
        SOURCE_TABLE, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME, IGNORE_COLUMNS,
        targetColumns, extraColumns, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * Target columns in ignoreTargets that lack a feature map are passed through by name, and any
   * non-empty list forces code to be generated.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      String inputTableName, String dsops, List ignoreTargets)
      throws MdException
  {
    return columnMapping(model, request, DERIVED, VIEWNAME, inputTableName, dsops,
        SOURCE_TABLE, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME, ignoreTargets,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      boolean mapDerived, String inputTableName, String dsops, List ignoreTargets)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, VIEWNAME, inputTableName, dsops,
        SOURCE_TABLE, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME, ignoreTargets,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * Blank input name and options make the main method read the given source table by its data
   * location with that table's own options.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      String outputTableName, DataTable sourceTable)
      throws MdException
  {
    return columnMapping(model, request, DERIVED, outputTableName, INPUT_TABLE_BLANK,
        DSOPTIONS_BLANK, sourceTable, TARGET_TABLE, CREATE_VIEW, IGNORE_LOADTIME,
        IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * Target table is chosen by the caller; the source is still the model's first source, read by
   * its data location.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      DataTable targetTable, String outputTableName)
      throws MdException
  {
    return columnMapping(model, request, DERIVED, outputTableName, INPUT_TABLE_BLANK,
        DSOPTIONS_BLANK, SOURCE_TABLE, targetTable, CREATE_VIEW, IGNORE_LOADTIME,
        IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      boolean mapDerived, DataTable targetTable, String outputTableName)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, outputTableName, INPUT_TABLE_BLANK,
        DSOPTIONS_BLANK, SOURCE_TABLE, targetTable, CREATE_VIEW, IGNORE_LOADTIME,
        IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * Lets the caller skip the load-time column, so it is mapped like any other target.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      boolean mapDerived, DataTable targetTable, String outputTableName, boolean ignoreLoadTime)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, outputTableName, INPUT_TABLE_BLANK,
        DSOPTIONS_BLANK, SOURCE_TABLE, targetTable, CREATE_VIEW, ignoreLoadTime,
        IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * Caller supplies both tables and the input name; remaining settings are defaults.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      boolean mapDerived, String outputTableName, String inputTableName, String dsops,
      DataTable sourceTable, DataTable targetTable)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, outputTableName, inputTableName, dsops,
        sourceTable, targetTable, CREATE_VIEW, IGNORE_LOADTIME, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      boolean mapDerived, String outputTableName, String inputTableName, String dsops,
      DataTable sourceTable, DataTable targetTable, boolean createView)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, outputTableName, inputTableName, dsops,
        sourceTable, targetTable, createView, IGNORE_LOADTIME, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      boolean mapDerived, String outputTableName, String inputTableName, String dsops,
      DataTable sourceTable, DataTable targetTable, boolean createView,
      boolean ignoreLoadTime)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, outputTableName, inputTableName, dsops,
        sourceTable, targetTable, createView, ignoreLoadTime, IGNORE_COLUMNS,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      boolean mapDerived, String outputTableName, String inputTableName, String dsops,
      DataTable sourceTable, DataTable targetTable, boolean createView,
      boolean ignoreLoadTime, List ignoreTargets)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, outputTableName, inputTableName, dsops,
        sourceTable, targetTable, createView, ignoreLoadTime, ignoreTargets,
        TARGET_COLUMNS, EXTRA_COLUMNS, WHERE_CLAUSE, EXTRACT_REQUIRED);
  }

  /**
   * Fixes genComments to true for every caller that does not pass it explicitly.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      boolean mapDerived, String outputTableName, String inputTableName, String dsops,
      DataTable sourceTable, DataTable targetTable, boolean createView,
      boolean ignoreLoadTime, List ignoreTargets, List targetColumns, List extraColumns,
      String whereClause, boolean extractRequired)
      throws MdException
  {
    return columnMapping(model, request, mapDerived, outputTableName, inputTableName, dsops,
        sourceTable, targetTable, createView, ignoreLoadTime, ignoreTargets, targetColumns,
        extraColumns, whereClause, extractRequired, true);
  }

  /*
   * Generates a PROC SQL step that maps the source columns onto the target columns.
   * Returns false without generating code when nothing needs to be mapped; a model without
   * feature maps throws unless 913 behaviour is enabled, in which case it returns false.
   */
  public static boolean columnMapping(ClassifierMap model, CodegenRequest request,
      boolean mapDerived, String outputTableName, String sourceTableName, String sourceTableOptions,
      DataTable sourceTable, DataTable targetTable, boolean createView, boolean skipLoadTime,
      List ignoreTargetColumns, List targetColumns, List extraColumns, String whereClause,
      boolean extractRequired, boolean genComments)
      throws MdException
  {
    // Read once per call; any value other than exactly "N" (including "n") counts as enabled.
    String stat913 = Workspace.getWorkspace().getAppDefaultsFile()
        .getPropertyString("913Behavior", "N");

    // A bare name gets the work library: "orders" becomes "work.orders", "lib.orders" is kept, and
    // null or "" becomes VIEWNAME.
    if (outputTableName != null && outputTableName.length() > 0) {
      if (outputTableName.indexOf('.') == -1) {
        outputTableName = "work." + outputTableName;
      }
    } else {
      outputTableName = VIEWNAME;
    }

    // Any of the four global flags set to "Y" in any case enables it; it is used when detokenizing
    // derived expressions and to switch VALIDVARNAME around the step.
    boolean allowValidVarName = false;
    if (request.getGlobalData("SpecChar").equalsIgnoreCase("Y") ||
        request.getGlobalData("Case").equalsIgnoreCase("Y") ||
        request.getGlobalData("prevCase").equalsIgnoreCase("Y") ||
        request.getGlobalData("prevSpecChar").equalsIgnoreCase("Y")) {
      allowValidVarName = true;
    }

    AssociationList fmList = model.getFeatureMaps();
    // With no feature maps there is nothing to map from.
    if (fmList.size() <= 0) {
      if (stat913.equals("N")) {
        throw new CodegenException(bundle.getString("AutoExtract.NoFeatureMaps.msg.txt"));
      } else {
        return false;
      }
    }

    // A target table is looked up only when neither it nor explicit columns were given; with
    // explicit columns alone, targetTable stays null and raw SAS names are used below.
    if (targetTable == null && targetColumns == null) {
      AssociationList targets = model.getClassifierTargets();
      if (targets.size() <= 0) {
        throw new CodegenException(bundle.getString("AutoExtract.NoTargetTables.msg.txt"));
      }
      targetTable = (DataTable)targets.get(0);
    }

    // A null source table falls back to the model's first source; none at all is an error.
    if (sourceTable == null) {
      AssociationList sources = model.getClassifierSources();
      if (sources.size() <= 0) {
        throw new CodegenException(bundle.getString("AutoExtract.NoSourceTables.msg.txt"));
      }
      sourceTable = (DataTable)sources.get(0);
    }

    // The source table's code generator provides its data location and its own options.
    DataTableCG dtCodeGen = (DataTableCG)CodeGenUtil.getCodeGenClass(sourceTable);
    // Both sourceTableName and sourceTableOptions must be non-null here; a blank name means read
    // the table by its data location.
    if (sourceTableName.length() <= 0) {
      sourceTableName = dtCodeGen.getDataLocation(request);
    }
    // Options are filled only when reading by data location, so an explicit input name with blank
    // options gets none.
    if (sourceTableOptions.length() <= 0 && sourceTableName.equals(dtCodeGen.getDataLocation(request))) {
    	sourceTableOptions = dtCodeGen.getSourceTableOptions(true);
    }

    // Explicit targetColumns take precedence over the target table's own columns.
    if (targetColumns == null && targetTable != null) {
      targetColumns = targetTable.getColumns();
    }

    // unless skipped, the load-time column is passed through to the select without mapping
    String loadTimeColumn = "";
    // A blank LOADTIME option still defaults to "_loadTM", which is then matched
    // case-insensitively against each target's raw name.
    if (!skipLoadTime) {
      loadTimeColumn = new TableLoaderOptions(model).getSpecificOptionValue(LOADTIME_OPTION);
      if (loadTimeColumn.trim().equals("")) {
        loadTimeColumn = "_loadTM";
      }
    }

    // Contains column name/exit points sorted in target order
    List selectAttribList = new ArrayList(targetColumns.size());
    // Tracks whether the output would differ from the source; if it stays false and
    // extractRequired is false, no code is written.
    boolean selectColumns = false;

    // differing column counts always need mapping, unless 913 behaviour is enabled
    if (sourceTable.getColumns().size() != targetColumns.size() && stat913.equals("N")) {
      selectColumns = true;
    }

    // Comma-separated names of targets with no usable feature map and not in the ignore list;
    // reported in the log before the SQL step.
    StringBuffer missingTargets = new StringBuffer();

    // Every path through one pass adds exactly one select item, so the select list keeps target
    // order and has one entry per target.
    for (int tcIndex = 0; tcIndex < targetColumns.size(); tcIndex += 1) {
      Column tColumn = (Column)targetColumns.get(tcIndex);
      ColumnCG colCodeGen = (ColumnCG)CodeGenUtil.getCodeGenClass(tColumn);
      String targetColName = tColumn.getSASColumnName();
      String newTargetColName = null;
      // With a known target table the generator's name is used; otherwise the raw SAS name.
      if (targetTable != null) {
        newTargetColName = colCodeGen.getColumnName(request);
      } else {
        newTargetColName = targetColName;
      }

      // The load-time column is selected under its name with no length, format or source mapping.
      if (targetColName.equalsIgnoreCase(loadTimeColumn)) {
        // Don't map the load time column, just move it on to select
        selectAttribList.add(newTargetColName);
        continue;
      }

      boolean foundMatchingFeature = false;
      // Maps are tried in model order and the first one that yields a select item wins; later maps
      // for the same target are ignored.
      for (int feIndex = 0; feIndex < fmList.size(); feIndex += 1) {
        FeatureMap featMap = (FeatureMap)fmList.get(feIndex);
        
        String transformationRole = featMap.getTransformRole();
        boolean standardType = false;
        boolean codeType = false;

        if (transformationRole.equalsIgnoreCase(ONE_TO_ONE_ROLE) ||
            transformationRole.equalsIgnoreCase(MANY_TO_ONE_ROLE)) {
          standardType = true;
        } else if (transformationRole.equalsIgnoreCase(DERIVED_ROLE)) {
          codeType = true;
        }

        // Derived maps are skipped entirely unless the caller asked for them.
        if (codeType && !mapDerived) {
          continue;
        }

        // Assumes that a feature map with no targets is garbage
        AssociationList fastiList = featMap.getFeatureTargets();
        if (fastiList.size() <= 0) {
          continue;
        }

        // Try and find this target to see if we care about this feature map
        boolean foundTarget = false;
        // Targets are matched by object identity, so the map must reference this very Column
        // instance.
        for (int ftIndex = 0; ftIndex < fastiList.size(); ftIndex += 1) {
          Column featureTargetColumn = (Column)fastiList.get(ftIndex);

          if (featureTargetColumn == tColumn) { // Found it
            foundTarget = true;
            break;
          }
        }

        if (!foundTarget) { // Don't care
          continue;
        }

        // Standard roles map a source column, derived roles an expression; a map that fails here
        // falls through to the next map.
        if (standardType) {
          // Take the first feature source that belongs to the source table
          AssociationList fsaList = featMap.getFeatureSources();
          Column sourceColumn = null;
          // Only the first source column owned by this source table (again by identity) is used,
          // even for a many-to-one map; with none, the next map is tried.
          for (int fsaIndex = 0; fsaIndex < fsaList.size(); fsaIndex += 1) {
            Column currentColumn = (Column)fsaList.get(fsaIndex);

            if (currentColumn.getTable() == sourceTable) { // Found it
              sourceColumn = currentColumn;
              break;
            }
          }
          if (sourceColumn == null) {
            continue;
          }

          ColumnCG fssColCG = (ColumnCG)CodeGenUtil.getCodeGenClass(sourceColumn);

          // Generated name used in the select for the source column; a blank one makes this map
          // unusable.
          String sourceNewName = fssColCG.getColumnNamePrev(request, false);
          String sourceColumnName = sourceColumn.getSASColumnName();
          int sourceColumnLength = sourceColumn.getSASColumnLength();
          String sourceFormat = sourceColumn.getSASFormat();
          String sourceInformat = sourceColumn.getSASInformat();
          if (sourceNewName == null || sourceNewName.trim().length() == 0) {
            continue;
          }

          // fall back to the source names when the target has no name
          if (newTargetColName == null || newTargetColName.trim().length() == 0) {
            newTargetColName = sourceNewName;
            targetColName = sourceColumnName;
          }
          // Raw names are upper-cased only when they equal the generated name, so the raw
          // comparison below ignores case while generated names are still compared exactly: target
          // id/id and source ID/ID give equal raw names, but "ID as id" is still written.
          if (newTargetColName.equals(targetColName)) {
            targetColName = targetColName.toUpperCase();
          }
          if (sourceNewName.equals(sourceColumnName)) {
            sourceColumnName = sourceColumnName.toUpperCase();
          }

          StringBuffer caBuf = new StringBuffer();
          int targetColumnLength = tColumn.getSASColumnLength();
          String targetFormat = tColumn.getSASFormat();
          String targetInformat = tColumn.getSASInformat();
          // mapping is needed when names differ or a positive target length differs
          if (!targetColName.equals(sourceColumnName) || 
              !newTargetColName.equals(sourceNewName) || 
              ((targetColumnLength != sourceColumnLength) && targetColumnLength > 0)) {
            // Any one of these differences is enough to require the step.
            selectColumns = true;
          }
          // The AS rename appears only when names differ; the length is always written. Source
          // cust_id into target custid of length 20 gives "cust_id as custid length = 20"; same
          // names give "cust length = 20".
          if (!targetColName.equals(sourceColumnName) || 
              !newTargetColName.equals(sourceNewName)) {
            caBuf.append(sourceNewName + " as ");
          }
          caBuf.append(newTargetColName + " length = " +  String.valueOf(targetColumnLength));
          // A format or informat is added only when the target has one and it differs from the
          // source's.
          if (!targetFormat.equals(sourceFormat) && !targetFormat.equals("")) {
            caBuf.append(" format = " + targetFormat);
          }
          if (!targetInformat.equals(sourceInformat) && !targetInformat.equals("")) {
            caBuf.append(" informat = " + targetInformat);
          }
          selectAttribList.add(caBuf.toString());
          foundMatchingFeature = true;
        } else if (codeType == true) {
          // The stored source text is detokenized against this map, trimmed and wrapped in
          // parentheses, and the target side comes from the column generator, so any derived map
          // always forces the step.
          String expression = ExpressionParser.detokenizeString(
              ((TextStore)featMap.getSourceCode()).getStoredText(), featMap, allowValidVarName);
          StringBuffer caBuf = new StringBuffer();
          caBuf.append("(" + expression.trim() + ") as ");
          caBuf.append(colCodeGen.getSelectAttrib(request, false, true));
          selectAttribList.add(caBuf.toString());
          selectColumns = true;
          foundMatchingFeature = true;
        } else {
          // Not codeType && Not standardType
          continue;
        }
        // Stops the map search for this target once one item was added.
        if (foundMatchingFeature == true) {
          break;
        }
      }

      if (!foundMatchingFeature) {
        // Membership uses the list's contains, so an ignored column without a map is selected by
        // name unchanged.
        if ((ignoreTargetColumns != null) && ignoreTargetColumns.contains(tColumn)) {
          // target column exists in source, don't attempt to match since it may not exist in map
          selectAttribList.add(newTargetColName);
        } else {
          String replacer = "";
          // Unmapped character columns ("C", any case) get an empty string literal, all others the
          // numeric missing value, e.g. a character column becomes a "" AS item.
          if (tColumn.getSASColumnType().equalsIgnoreCase("C")) {
            replacer = "\"\"";
          } else {
            replacer = ".";
          }
          StringBuffer caBuf = new StringBuffer();
          caBuf.append(replacer + " as ");
          caBuf.append(colCodeGen.getSelectAttrib(request, false, true));
          selectAttribList.add(caBuf.toString());
          selectColumns = true;
          // Builds a list like "a, b, c" with no leading separator.
          if (missingTargets.length() > 0) {
            missingTargets.append(", ");
          }
          missingTargets.append(newTargetColName);
        }
      }
    } // End of targetColumns loop

    // Any non-empty ignore list forces the step, even if every target matched unchanged.
    if (ignoreTargetColumns != null && ignoreTargetColumns.size() > 0) {
      selectColumns = true;
    }

    // add in any extra columns selected
    if (extraColumns != null) {
      for (int ecndx = 0; ecndx < extraColumns.size(); ecndx += 1) {
        Column tcol = (Column)extraColumns.get(ecndx);
        if (tcol != null) {
          String colName = tcol.getSASColumnName();
          if (colName.length() > 0) {
            selectAttribList.add(colName);
            selectColumns = true;
          }
        }
      }
    }

    // There are no differences to widen from the source so skip it
    if (selectColumns == false && !extractRequired) {
      // False tells the caller that the source can be used as is.
      return false;
    }

    // Section comment precedes everything this method writes.
    if (genComments) {
      request.addSectionComment(bundle.getString("AutoExtract.MapColumns.msg.txt"));
    }

    // don't make a table overwrite itself when it doesn't matter
    if (!outputTableName.equalsIgnoreCase(sourceTableName)) {
      // Output "work.mapped" read from source "WORK.MAPPED" is not deleted, since the step would
      // remove its own input.
      request.genTableDelete(outputTableName);
    }

    String validVarName = request.getGlobalData("ValidVarName");
    // The switch to ANY here and the restore to V7 after the step use the same test, so they
    // always appear as a pair.
    if (allowValidVarName && validVarName.equals("V7")) {
      request.addSourceCode("options VALIDVARNAME = ANY; \n\n");
    }
    if (missingTargets.length() > 0) {
      // A data _null_ step puts a NOTE in the log naming the targets that were filled with missing
      // values.
      request.addSourceCode("data _null_; \n").indent().genPutStatement(
          bundle.messageString("AutoExtract.MissingTargets.comment.txt", missingTargets.toString()),
          "NOTE:").unIndent().addSourceCode("run; \n\n");
    }

    if (genComments) {
      request.genPercentPutStatement(bundle.getString("AutoExtract.MappingColumnsNote.msg.sasmacro"));
    }
    // Each indent opened here and below is matched by the unIndent calls at the end of the step,
    // leaving indentation as it was.
    request.addSourceCode("proc sql; \n").indent();
    if (createView) {
      request.addSourceCode("create view ");
    } else {
      request.addSourceCode("create table ");
    }
    request.addSourceCode(outputTableName).addSourceCode(" as \n").indent().addSourceCode(
        "select ");

    // Items are joined with a comma and a newline padded to line up under "select", with no comma
    // after the last.
    for (int aaIndex = 0; aaIndex < selectAttribList.size(); aaIndex += 1) {
      String attribAs = (String)selectAttribList.get(aaIndex);
      request.addSourceCode(attribAs);
      if (aaIndex + 1 < selectAttribList.size()) {
        request.addSourceCode(",\n       ");
      }
    }
    // Options, if any, follow the input name after one space.
    request.addSourceCode("\n").indent().addSourceCode("from ").addSourceCode(sourceTableName);
    if (sourceTableOptions.length() > 0) {
      request.addSourceCode(" ").addSourceCode(sourceTableOptions);
    }
    // The clause is written as given with no WHERE keyword added, so the caller's text must carry
    // it; continuation lines are indented six spaces and a clause of one character is ignored.
    if (whereClause != null && whereClause.length() > 1) {
    	String tString = whereClause.replaceAll("\n", "\n      ");
      request.addSourceCode("\n").indent().addSourceCode(tString.trim()).unIndent();
    }
    // Closes the statement and the step, unwinding the indentation opened for it.
    request.unIndent().unIndent().addSourceCode("; \n").unIndent().addSourceCode("quit;\n\n");

    if (allowValidVarName && validVarName.equals("V7")) {
      request.addSourceCode("options VALIDVARNAME = V7; \n\n");
    }

    // Points SYSLAST at the new output so later steps that read the default input use it.
    request.addSourceCode("%let SYSLAST = ").addSourceCode(outputTableName).addSourceCode(
        "; \n" + "\n");


    // True means a complete mapping step was written to the request.
    return true;
  }
}
