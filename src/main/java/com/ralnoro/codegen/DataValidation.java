/*
 * Generates SAS macro code through CodegenRequest that validates a source table's rows against
 * four kinds of rules read from the map's metadata: missing values, invalid values checked against
 * a lookup table, custom condition rules with assignments, and duplicate keys. executeUtility
 * drives the whole run. It scans the rule actions to decide which work tables and flags are
 * needed, emits the etls_Validate macro, and calls the gen helpers in a fixed order: format
 * builders first, then the row-level checks inside one data step, then one duplicate pass per
 * rule. Format names are shared by position between the format builders and the validation
 * helpers, so both must walk the rules in the same order. The macro variable etls_Source carries
 * the current input from step to step, while m_excp and m_abort carry the exception and abort
 * flags across data steps.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.WorkTable;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.OptionsPropertyHandler;

import java.util.ArrayList;
import java.util.List;

/** Data validation utility.  This class generates code that
 * validates the data in a column.  Validations can be on:
 * missing values, invalid values, validation on custom
 * rules and duplicated values.
 */

 public class DataValidation
   {
      /**
       * Source of every localized string written into the generated code: section comments,
       * attribute labels, %put error messages, and the texts of the CodegenException instances
       * thrown here.
       */
      static private CodegenResource bundle = new CodegenResource(DataValidation.class);
    /**
     * Key looked up in the map's options. The value is the name of the permanent error table, and
     * it decides whether a later sort drops the ETL_Error_JobRunTime column, since that drop
     * happens only when the value is non-empty.
     */
    private      static final String ERROR_TABLE_OPTION = "ErrorTable";
    /** The name of the error table */
    private      static final String WORK_ERROR_TABLE =  "work.etls_Errors";
    /** The name of the exceptions table */
    private      static final String WORK_EXCEPTIONS_TABLE =   "work.etls_Exceptions";
    /** The name of the duplicate table */
    private      static final String WORK_DUPS_TABLE =  "work.etls_Dups";
    /** The name of the source table */
    private      static final String WORK_SOURCE_TABLE = "work.etls_Source";
    /** The name of the format table */
    private      static final String WORK_FMT_TABLE =  "work.etls_fmtData";
    /** The name of the generated macro */
    private      static final String MACRO_NAME = "etls_Validate";

    /** Numeric type */
    private      static final String NUMERIC = "N";
    /** Character type */
    private      static final String CHARACTER = "C";
    /** Informat */
    private      static final String INFORMAT = "I";

    /** Constructor */
    private DataValidation(){};

    /** Executes this utility.
     * @param request Resource information for the current generation report.
     * @param map The map being generated.
     * @throws MdException If a metadata exception occurs.
     */
    public static void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException
    {
        // These checks run before any code is emitted, so a map that fails them produces no
        // partial macro.
        request.checkSourceAndTarget(map);
        request.checkTargetsForExternalTable(map);
        request.checkSourcesForExternalTable(map);
        // The source table's codegen class is handed to genMakeReportMacro, and the source table's
        // columns build keepList and selectList further down.
        DataTable dtSource = request.getSourceTable(map);
        DataTableCG cgTable =(DataTableCG)CodeGenUtil.getCodeGenClass(dtSource);

        // get data location for the target
        DataTable targetTable = request.getTargetTable(map);
        // The target's data location is the output data set of every generated step, and it
        // becomes the final value of etls_Source.
        DataTableCG cgTarget =(DataTableCG)CodeGenUtil.getCodeGenClass(targetTable);
        String targetTableName = cgTarget.getDataLocation(request);

        // get the name of the error table from the options
        String errorTableStr = (new OptionsPropertyHandler(map)).
                getSpecificOptionValue(ERROR_TABLE_OPTION);

        // determine whether a WORK_EXCEPTIONS_TABLE is needed
        boolean needExceptionTable = ValidationUtil.needExceptionTable(map);

        // get the various metadata values here.
        DataValidationMetadataHandler meta_missing = new
                DataValidationMetadataHandler(map, "Missing");
        // Each handler reads one rule category. Every row is itself a List, whose positions are
        // given by the handler's index getters (getActionIndex, getColumnIndex and so on), so rows
        // must be read through the same handler that produced them.
        List al_missingValues = meta_missing.getMetadataValues();

        // Rows for lookup-based validity checks; each row yields one informat in
        // genInvalidValuesFormats and one check in genInvalidValuesValidation.
        DataValidationMetadataHandler meta_invalid = new
                DataValidationMetadataHandler(map, "Invalid");
        List al_invalidValues = meta_invalid.getMetadataValues();

        // Custom rows carry a condition plus separate assignment lists, actions and exception
        // flags for the true and the false branch.
        DataValidationMetadataHandler meta_custom = new
                DataValidationMetadataHandler(map, "Custom");
        List al_customValues = meta_custom.getMetadataValues();

        // Duplicate rows are handled outside the main data step, one sort-and-scan pass per row.
        DataValidationMetadataHandler meta_duplicate = new
                DataValidationMetadataHandler(map, "Duplicate");
        List al_duplicateValues = meta_duplicate.getMetadataValues();

        // quick check, if no validations, then just do a link and pass table along
        if ((al_missingValues.size() <= 0) && (al_invalidValues.size() <= 0)
            && (al_customValues.size() <= 0) && (al_duplicateValues.size() <= 0))
        {
            // With no rules at all, a plain copy of &SYSLAST into the target is emitted without
            // any macro wrapper, so downstream steps still find the target table.
            request.addCommentLine(bundle.getString("DataValidation.NoValidation.comment.txt"))
                    .addSourceCode("data ").addSourceCode(targetTableName).addSourceCode(";\n")
                    .indent().addSourceCode("set &SYSLAST; \n").unIndent().addSourceCode("run; \n");
            // Returning here skips the macro, format and exception code entirely.
            return;
        }


        // These flags cover only the missing, invalid and custom rules. moveAction adds the work
        // error table output and i_move to the main data step, and abortAction adds i_abort and
        // the m_abort initialization.
        boolean moveAction  = false;
        boolean abortAction = false;

        // determine which moveToError tables we need
        int size = al_missingValues.size();
        // The loop stops early once both flags are set, because no further row can change them.
        for (int i = 0; i < size; ++i)
        {
            List al_row = (List)al_missingValues.get(i);
            String action = (String)al_row.get(meta_missing.getActionIndex());
            String meta_action = meta_missing.getMetaAction(action);

            // The else-if means one missing-value row sets at most one flag; any other action,
            // such as CHANGE, sets neither.
            if (meta_action.equals("ABORT"))
                abortAction = true;
            else if (meta_action.equals("MOVE"))
                moveAction = true;
            if (moveAction && abortAction)
                break;
        }

        // Same scan as above, applied to the invalid-value rows.
        size = al_invalidValues.size();
        for (int i = 0; i < size; ++i)
        {
            List al_row = (List)al_invalidValues.get(i);
            String action = (String)al_row.get(meta_invalid.getActionIndex());
            String meta_action = meta_invalid.getMetaAction(action);

            if (meta_action.equals("ABORT"))
                abortAction = true;
            else if (meta_action.equals("MOVE"))
                moveAction = true;
            if (moveAction && abortAction)
                break;
        }

        size = al_customValues.size();
        for (int i = 0; i < size; ++i)
        {
            List al_row = (List)al_customValues.get(i);
            // A custom row has one action per branch. Index [1] belongs to the if (true) branch
            // and index [0] to the else branch, matching how genCustomValidation emits j == 1
            // first, so both must be checked.
            String action_t = (String)al_row.get(meta_custom.getCustomActionIndex()[0]);
            String action_f = (String)al_row.get(meta_custom.getCustomActionIndex()[1]);
            String meta_action_t = meta_custom.getMetaAction(action_t);
            String meta_action_f = meta_custom.getMetaAction(action_f);

            // The two tests are separate ifs, so a single custom row with ABORT on one branch and
            // MOVE on the other sets both flags.
            if (meta_action_t.equals("ABORT")
                || meta_action_f.equals("ABORT"))
                abortAction = true;
            if (meta_action_t.equals("MOVE")
                     || meta_action_f.equals("MOVE"))
                moveAction = true;
            if (moveAction && abortAction)
                break;
        }

        // duplicates can include all as a move to error option
        boolean duplicateMoveToError  = false;
        // Duplicate flags are kept apart because duplicates run in their own data steps after the
        // main one. MOVEALL counts as a move here, and these flags only affect error table setup,
        // m_abort initialization and the final abort handling.
        boolean duplicateAbortJob     = false;
        // determine which moveToErrorAll tables we need
        size = al_duplicateValues.size();
        for (int i = 0; i < size; ++i)
        {
            List al_row = (List)al_duplicateValues.get(i);
            String action = (String)al_row.get(meta_duplicate.getActionIndex());
            String meta_action = meta_duplicate.getMetaAction(action);

            if (meta_action.equals("ABORT"))
                duplicateAbortJob = true;
            else if ((meta_action.equals("MOVE")) ||
                     (meta_action.equals("MOVEALL")))
                duplicateMoveToError = true;
            if (duplicateAbortJob && duplicateMoveToError)
                break;
        }

        // get the list of columns, just once
        // keepList is used with the keep= data set option
        // selectList is used with the proc sql select statement
        String keepList =   "keep = " + request.makeColumnList(dtSource, "                ");
        // keepList feeds keep= data set options. selectList is built with the "t" argument so its
        // columns fit the alias t given to the final target in the duplicate-against-target join.
        String selectList = "select " + request.makeColumnList(dtSource, false,"             ", false, ",", "t");


        // start generating the macro
        request.addSourceCode("%macro ")
                .addSourceCode(MACRO_NAME)
                .addSourceCode("; \n\n")
                .indent();
        // generate error and return codes
        ValidationUtil.genRunTime(request);

        // generate the makeReport macro
        ValidationUtil.genMakeReportMacro(request, map, cgTable);

        // add code to delete target table
        request.genTableDelete(targetTable);

        // set etls_Source to be whatever was passed in
        request.addSourceCode("%let etls_Source = &SYSLAST;\n\n");

        // setup the error table
        ValidationUtil.setupErrorTable(request, errorTableStr, (moveAction || duplicateMoveToError));

        // setup the formats required for the custom validations
        genCustomFormats(request, al_customValues, meta_custom);

        // setup the formats required for the invalid values validations
        genInvalidValuesFormats(request, al_invalidValues, meta_invalid);

        // needed to initialize the exception macro variable
        request.addSourceCode("%let m_excp = 0;\n");
        // m_abort is declared only when some rule can abort. The steps that emit "retain i_abort
        // &m_abort" appear under matching conditions, so the variable exists whenever it is
        // referenced. m_excp is always initialized because every validation step retains i_excp
        // from it.
        if (abortAction || duplicateAbortJob)
            request.addSourceCode("%let m_abort = 0; \n");
        // Blank line separating the initialization from the validation steps.
        request.addSourceCode("\n");

        // columns changed by the custom validations
        List colList = new ArrayList();

        // start doing validations.
        if (al_missingValues.size() > 0 || al_invalidValues.size() > 0 ||
            al_customValues.size() > 0)
        {
            // The single data step covering missing, invalid and custom rules writes the target,
            // plus the work error table when a rule moves rows, plus the exceptions table when
            // needed. The keep= lists stop helper variables such as i_move, tempC or
            // etls_valid_flg from reaching the outputs.
            request.addSectionComment(bundle.getString("DataValidation.DoValidations.comment.txt"))
                    .addSourceCode("data ").addSourceCode(targetTableName).addSourceCode("\n")
                    .addSourceCode("        (").addSourceCode(keepList).addSourceCode(")");

                // The error table gets exactly the target's column list, so moved rows can be
                // appended to the permanent error table.
                if (moveAction)
            request.addSourceCode("\n").addSourceCode("     ")
                    .addSourceCode(WORK_ERROR_TABLE)
                    .addSourceCode("\n")
                    .addSourceCode("        (").addSourceCode(keepList).addSourceCode(")");

                // The exceptions table holds one row per detected problem, using the fixed
                // five-column layout that genExcpColumns declares.
                if (needExceptionTable)
            request.addSourceCode("\n").addSourceCode("     ")
                    .addSourceCode(WORK_EXCEPTIONS_TABLE)
                    .addSourceCode("\n")
                    .addSourceCode("        (keep = x_row x_column x_type x_action x_note)");

            // end=eof gives the step an end-of-input flag for the end-of-step code emitted by the
            // helpers called later in this block.
            request.addSourceCode(";\n\n")
                    .indent()
                    .addSourceCode("set &etls_Source")
                    .addSourceCode(" end=eof;\n\n");

            // need to generate the columns list for WORK_EXCEPTIONS_TABLE table
           if (needExceptionTable)
           {
            // Attributes are declared before any assignment so the lengths are fixed, whichever
            // rule assigns first. x_note is retained as blank, and x_row records the input row
            // number for the exception rows.
            genExcpColumns (request);
            // Retaining x_note keeps it from being reset to missing on each row; the custom
            // translation code clears it again after each output.
            request.addSourceCode("retain x_note \"\";\n")
                    .addSourceCode ("x_row = _n_;\n\n");
           }


            // if an action wants to move we do an i_move.
            // moving all duplicates is handled by genDuplicateValuesValidation.
            if (moveAction)
                request.addSourceCode("i_move = 0;\n");
            // i_abort is used to track abort conditions.
            if (abortAction)
                request.addSourceCode("retain i_abort &m_abort; \n");
            // i_excp is used to track exceptions.
            request.addSourceCode("retain i_excp &m_excp; \n\n");

            // handle the custom validations
            colList = genCustomValidation(request, al_customValues, meta_custom, needExceptionTable);

            // handle the missing value validations
            genMissingValuesValidation(request, al_missingValues, meta_missing, needExceptionTable);

            // handle the invalid value validations
            genInvalidValuesValidation(request, al_invalidValues, meta_invalid, targetTableName, needExceptionTable);

            // generate the exception handling code
            ValidationUtil.genExceptionHandling (request, targetTableName, WORK_ERROR_TABLE, moveAction, abortAction);

            // After the step, etls_Source is pointed at the target, so the duplicate passes read
            // the already validated rows rather than the original input.
            request.unIndent()
                    .addSourceCode("\nrun; \n\n")
                    .genRCSetCall("&syserr")
                    .addSourceCode("%let etls_Source = ").addSourceCode(targetTableName).addSourceCode(";\n\n");

            // Moved rows are handed to ValidationUtil.genUpdateErrorTable with the option value,
            // and the work error table is then deleted so duplicate passes can recreate it under
            // the same name.
            if (moveAction)
            {
                // update the error table with the moved rows
                ValidationUtil.genUpdateErrorTable (request, WORK_ERROR_TABLE, errorTableStr);

                // delete the error table
                request.genTableDelete(WORK_ERROR_TABLE);
            }
        }

        // call gen duplicate values validation
        genDuplicateValuesValidation(request, al_duplicateValues, meta_duplicate,
                                    keepList, selectList, map, targetTableName, errorTableStr, needExceptionTable);

        // handle abortJob
        ValidationUtil.genAbortJob (request, abortAction || duplicateAbortJob);

        // %makeReport is the macro emitted earlier by genMakeReportMacro; it is called only when
        // exception rows can exist.
        if (needExceptionTable)
        {
            // generate the makeReport call, if exception table needed.
            request.addSourceCode("%makeReport; \n\n");
        }

        // generate the auto extract code
        ValidationUtil.genAutoExtract (request, map, targetTableName, colList, false);

       // The normal path jumps past the %error label. Every "%goto error" emitted above lands
       // there, sets sysrc to 9999 and records it. The macro is defined and then invoked
       // immediately.
       request.addSourceCode("%goto endMacro; \n\n")
                .unIndent()
                .addSourceCode("%error: \n")
                .indent()
                .addSourceCode("%let sysrc = 9999; \n")
                .genRCSetCall("&sysrc")
                .unIndent()
                .addSourceCode("%endMacro: \n\n")
                .addSourceCode("%mend ")
                .addSourceCode(MACRO_NAME)
                .addSourceCode(";\n")
                .addSourceCode("%")
                .addSourceCode(MACRO_NAME)
                .addSourceCode(";\n\n");
        }


         /** Generate code to attach attributes to
          * work.etls_Exceptions columns
          */
        protected static void genExcpColumns (CodegenRequest request)
        {
            // The attrib statements fix x_row as a 4-byte numeric and the other four as character
            // variables of 100, 50, 50 and 200 bytes. Every step that writes exception rows calls
            // this first, so all of them share one layout and can be appended into
            // work.etls_Exceptions.
            request.addSourceCode("attrib x_row    length = 4    label = \"")
                    .addSourceCode(bundle.getString("DataValidation.RowNumber.label.txt")).addSourceCode("\";\n")
                    .addSourceCode("attrib x_column length = $100 label = \"")
                    .addSourceCode(bundle.getString("DataValidation.ColumnName.label.txt")).addSourceCode("\";\n")
                    .addSourceCode("attrib x_type   length = $50  label = \"")
                    .addSourceCode(bundle.getString("DataValidation.TypeOfException.label.txt")).addSourceCode("\";\n")
                    .addSourceCode("attrib x_action length = $50  label = \"")
                    .addSourceCode(bundle.getString("DataValidation.ActionTaken.label.txt")).addSourceCode("\";\n")
                    .addSourceCode("attrib x_note   length = $200 label = \"")
                    .addSourceCode(bundle.getString("DataValidation.Notes.label.txt")).addSourceCode("\";\n\n");
        }

        /** Generate the code for the custom formats by looping thru each row
         * @param request The CodegenRequest instance
         * @param al The list of the custom rows
         * @param dvmh The DataValidationMetadataHandler instance
         * @throws MdException If an error occurs.
         */
    protected static void genCustomFormats (CodegenRequest request, List al, DataValidationMetadataHandler dvmh)
            throws MdException
    {
        // Emits a format for each Translation assignment in the custom rows, before the main data
        // step uses them. numFormats advances only for Translation assignments, in row, then
        // branch (true first), then assignment order. genCustomValidation uses the same order, so
        // the nth translation here gets the name that method references. Example: the second
        // translation of the first row's true branch becomes _1cFMT, or $_1cFMT when its output
        // type is character.
        int numFormats = 0;
        for (int i = 0; i < al.size(); i++)
        {
            // Each custom row is a List read through dvmh's index getters.
            List al_row = (List)al.get(i);
            // generate code once for the if and do branch
            // then a second time for the else and do branch.
            for (int idx = 1; idx >= 0; --idx)
            {
                // get the assignments based on whether its the true or false branch
                List al_assignments = (List)al_row.get((dvmh.getAssignIndex()[idx]));

                // put out the code for assignment
                for (int k = 0; k < al_assignments.size(); ++k)
                {
                    // Each assignment is its own List; the meta type decides between an expression
                    // assignment and a translation lookup.
                    List al_assign_row = (List)al_assignments.get(k);
                    String meta_type = (String)al_assign_row.get(dvmh.getMetaTypeIndex());
                    Column column = (Column)al_assign_row.get(dvmh.getColumnIndex());
                    // A missing target column stops generation with a localized error rather than
                    // emitting broken code.
                    if (column == null)
                        throw new CodegenException(
                            bundle.getString("DataValidation.NoCustomColumn.error.txt"));

                    // Expression assignments need no format; they are written directly in
                    // genCustomValidation.
                    if (meta_type.equals("Translation"))
                    {
                        request.addSectionComment(
                            bundle.messageString("DataValidation.CustomFormats.comment.txt", column.getSASColumnName()));

                        // get data location for the lookup table
                        PhysicalTable mapTable = (PhysicalTable)al_assign_row.get(dvmh.getTransTableIndex());
                        if (mapTable == null)
                            throw new CodegenException(
                                bundle.getString("DataValidation.NoTransTable.error.txt"));
                        PhysicalTableCG cgMapTable = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(mapTable);
                        // The location has its double quotes doubled so it can sit inside a quoted
                        // string in the generated code; the libref and table name are then split
                        // from it.
                        String mapDataLocation = cgMapTable.getDataLocation(request, false, false).replaceAll("\"", "\"\""); //THIS WILL GIVE THE LIBNAME.TABLENAME

                        String mapLibName = PhysicalTableCG.getLibref(mapDataLocation);
                        String mapTableName = PhysicalTableCG.getTableName(mapDataLocation);

                          // Emits whatever access code the lookup table needs, such as a libname,
                          // before the table is read below.
                          cgMapTable.accessPath(request);

                        // The from column supplies the format's start values and the to column its
                        // labels.
                        Column mapFrom = (Column)al_assign_row.get(dvmh.getTransFromIndex());
                        if (mapFrom == null)
                            throw new CodegenException(
                                bundle.getString("DataValidation.NoTransFrom.error.txt"));
                        String mapFromName = mapFrom.getSASColumnName();

                        Column mapTo = (Column)al_assign_row.get(dvmh.getTransToIndex());
                        if (mapTo == null)
                            throw new CodegenException(
                                bundle.getString("DataValidation.NoTransTo.error.txt"));
                        String mapToName = mapTo.getSASColumnName();

                        String fromType = mapFrom.getSASColumnType();
                        // The output type is I (informat) whenever the to column is numeric, and
                        // otherwise the from column's type. Example: from C to N gives I, from N
                        // to C gives N, from C to C gives C, and from N to N gives I.
                        String toType = (mapTo.getSASColumnType().equals(NUMERIC) ? INFORMAT : fromType);

                        // tmpStr keeps the global ValidVarName value so the restore at the end of
                        // this block matches the change made here; it stays empty when no quoting
                        // is needed.
                        String tmpStr = "";
                        // When the lookup table's names need quoting, the column and table names
                        // are wrapped as quoted name literals. The SAS option VALIDVARNAME must be
                        // ANY for such names, so its current value is saved in etls_vvnOption and
                        // restored after the format is built.
                        boolean makeFmtQuote = DBMSNamesPropertyHandler.needQuotes(mapTable);

                        if (makeFmtQuote)
                        {
                            mapFromName = DBMSNamesUtil.getQuotedString(mapFromName, false);
                            mapToName = DBMSNamesUtil.getQuotedString(mapToName, false);

                            mapTableName = mapLibName+"."+ DBMSNamesUtil.getQuotedString(mapTableName, false);

                            tmpStr = request.getGlobalData("ValidVarName");
                            if (!tmpStr.equals("ANY"))
                            {
                                request.addSourceCode ("%let etls_vvnOption = %sysfunc(getOption(VALIDVARNAME)); \n")
                                       .addSourceCode ("options validVarname = ANY; \n\n");
                              }
                        }
                        else mapTableName = mapLibName+"."+mapTableName;

                        // An empty lookup table cannot produce a usable format, so the generated
                        // code counts the rows and jumps to %error when there are none.
                        request.genGetNumRows(mapDataLocation);
                        request.addSourceCode("%if (&etls_numRows eq 0) %then \n").addSourceCode("%do;  \n")
                               .indent().genPercentPutStatement(bundle.messageString("DataValidation.Custom.NoRecords.error.txt", mapTableName), "ERROR:").addSourceCode("%goto error; \n")
                               .unIndent().addSourceCode("%end; \n\n");

                        // When the flag is set, unmatched values get a fixed replacement label
                        // through an extra "other" row written at end of file.
                        boolean setFlag = (Boolean)al_assign_row.get(dvmh.getTransSetValueToFlagIndex());
                        String fmtName = "_" + String.valueOf(numFormats).trim() + "cFMT";
                        ++numFormats;
                        if (toType.equals(CHARACTER))
                            fmtName = "$"+fmtName;

                        // The assigned column's length becomes the format's default width: its
                        // character length when the column is character, otherwise 8.
                        Column toColumn = (Column)al_assign_row.get(dvmh.getColumnIndex());
                        String columnType = toColumn.getSASColumnType();
                        int columnLen = 8;
                        if (columnType.equals(CHARACTER))
                            columnLen = toColumn.getSASColumnLength();

                           // The control data set uses the CNTLIN variables fmtName, start, label,
                           // type, hlo and default, which proc format reads further down.
                           request.addSourceCode("data ")
                                  .addSourceCode(WORK_FMT_TABLE)
                                  .addSourceCode(" (keep = fmtName start label type hlo default); \n")
                                  .indent()
                                  .addSourceCode("length hlo $1 \n");
                         // Informats return numbers, so their label is numeric; formats return
                         // text, so their label is $32.
                         if (toType.equals(INFORMAT))
                             request.addSourceCode("       label 8 \n");
                         else request.addSourceCode("       label $32 \n");

                         // start is numeric only for a numeric format (numeric source,
                         // non-informat output). Informats are keyed on text, so in that case
                         // start is $32 and numeric source values are turned into text with cat
                         // below.
                         if (fromType.equals(NUMERIC) && (!toType.equals(INFORMAT)))
                             request.addSourceCode("       start 8; \n\n");
                              else request.addSourceCode("       start $32; \n\n");

                         request.addSourceCode("set ").addSourceCode(mapTableName).addSourceCode(" end=eof; \n\n");

                           if (fromType.equals(NUMERIC) && toType.equals(INFORMAT))
                               request.addSourceCode("start = cat(").addSourceCode(mapFromName).addSourceCode("); \n");
                       else request.addSourceCode("start = ").addSourceCode(mapFromName).addSourceCode("; \n");

                             request.addSourceCode("label = ").addSourceCode(mapToName).addSourceCode("; \n")
                                    .addSourceCode("fmtName = \"").addSourceCode(fmtName).addSourceCode("\"; \n")
                                    .addSourceCode("type = \"").addSourceCode(toType).addSourceCode("\"; \n")
                                    .addSourceCode("default = ").addSourceCode(String.valueOf(columnLen)).addSourceCode("; \n")
                                   .addSourceCode("hlo = \"\"; \n\n");

                      // Once an explicit output statement is present, the data step no longer
                      // writes a row automatically at the end of each iteration. Each lookup row
                      // is therefore output explicitly before the optional end-of-file row.
                      if (setFlag)
                      {
                           request.addSourceCode("output; \n\n")
                                  .addSourceCode("if eof then \n")
                                  .addSourceCode("do; \n")
                                  .indent()
                                  .addSourceCode("hlo = \"O\"; \n");
                      // The start of the "other" row is a placeholder whose type must match start;
                      // hlo "O" makes proc format use this row's label for every value not
                      // otherwise listed.
                      if (fromType.equals(NUMERIC) && (!toType.equals(INFORMAT)))
                          request.addSourceCode("start = -999999; \n");
                              else request.addSourceCode("start = \"-999999\"; \n");

                      // The replacement value is inserted as typed, so it must already be valid
                      // SAS syntax for the label's type.
                      String setToValue = (String)al_assign_row.get(dvmh.getTransSetValueToIndex());
                             request.addSourceCode("label = ").addSourceCode(setToValue).addSourceCode("; \n")
                                 .addSourceCode("output; \n")
                                    .unIndent()
                                    .addSourceCode("end; \n");
                      }

                         // nodupkey by start keeps the first row for each start value, so the
                         // control data set lists each start once. The work table is deleted after
                         // proc format has read it.
                         request.unIndent().addSourceCode("run; \n\n")
                                .addSourceCode("proc sort data = ")
                                .addSourceCode(WORK_FMT_TABLE).addSourceCode(" nodupkey; \n")
                                .indent().addSourceCode("by start; \n")
                                .unIndent().addSourceCode("run; \n\n")
                                .addSourceCode("proc format cntlin=")
                                .addSourceCode(WORK_FMT_TABLE).addSourceCode("; \n")
                                .addSourceCode("run; \n\n")
                                .genTableDelete(WORK_FMT_TABLE);

                        // Restores VALIDVARNAME only in the case where it was changed above.
                        if (makeFmtQuote && !tmpStr.equals("ANY"))
                            request.addSourceCode("options validVarname = &etls_vvnOption;\n\n");
                    }
                }
            }
        }
    }

   /**
    * For every invalid-value rule, emits code that checks its lookup table and builds a numeric
    * informat named _<row index>iFMT. The informat maps values found in the lookup column to 1,
    * optionally blanks to 1, and every other value to -1. The row index must match r_index in
    * genInvalidValuesValidation, since that method names the informat the same way. Example: the
    * third rule uses _2iFMT.
    */
   protected static void genInvalidValuesFormats (CodegenRequest request, List al, DataValidationMetadataHandler dvmh)
           throws MdException
   {
        for (int i = 0; i < al.size(); i++)
        {
            List al_row = (List)al.get(i);
            Column column = (Column)al_row.get(dvmh.getColumnIndex());
            if (column == null)
                 throw new CodegenException(
                        bundle.getString("DataValidation.NoInvalidColumn.error.txt"));
            // columnLen is the validated column's length when it is character, or 8 when it is
            // numeric. It sets both the start length for character lookups and the informat's
            // default width.
            int columnLen = 8;
           String columnType = column.getSASColumnType();
           if (columnType.equals(CHARACTER))
               columnLen = column.getSASColumnLength();

            request.addSectionComment(bundle.messageString("DataValidation.InvalidFormat.comment.txt", column.getSASColumnName()));

            // get data location for the lookup table
            PhysicalTable mapTable = (PhysicalTable)al_row.get(dvmh.getLookupTableIndex());
            if (mapTable == null)
                 throw new CodegenException(
                        bundle.getString("DataValidation.NoLookupTable.error.txt"));
            PhysicalTableCG cgMapTable = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(mapTable);
            String mapDataLocation = cgMapTable.getDataLocation(request, false, false);
            // The escaped copy is used inside generated string literals such as open("...") and
            // the %put messages. The unescaped location is split into libref and table name.
            String mapEscapedData = mapDataLocation.replaceAll("\"", "\"\"");
            String mapLibName = PhysicalTableCG.getLibref(mapDataLocation);
            String mapTableName = PhysicalTableCG.getTableName(mapDataLocation);

               cgMapTable.accessPath(request);

               Column mapColumn = (Column)al_row.get(dvmh.getLookupColumnIndex());
               if (mapColumn == null)
                   throw new CodegenException(
                          bundle.getString("DataValidation.NoLookupColumn.error.txt"));

               String mapColName = mapColumn.getSASColumnName();
               // The lookup column name with doubled quotes, for use inside the varnum call's
               // string literal.
               String mapColumnStr = mapColName.replaceAll("\"", "\"\"");
               String mapColumnType = mapColumn.getSASColumnType();

               String tmpStr = "";
               // Same quoting and VALIDVARNAME handling as in genCustomFormats: quoted names need
               // the ANY setting, which is restored after the format is created.
               boolean makeFmtQuote = DBMSNamesPropertyHandler.needQuotes(mapTable);
               if (makeFmtQuote)
               {
                   mapColName = DBMSNamesUtil.getQuotedString(mapColName, false);
                   mapTableName = mapLibName+ "."+DBMSNamesUtil.getQuotedString(mapTableName, false);
                   tmpStr = request.getGlobalData("ValidVarName");
                   if (!tmpStr.equals("ANY")) {
                       request.addSourceCode ("%let etls_vvnOption = %sysfunc(getOption(VALIDVARNAME)); \n")
                              .addSourceCode ("options validVarname = ANY; \n\n");
                       }
                   }
                 else mapTableName = mapLibName+"."+mapTableName;
               String fmtName = "_" + String.valueOf(i).trim() + "iFMT";
               // "Yes" means blank or missing values count as valid. In that case an empty lookup
               // table is also accepted, because the informat still maps blanks to 1.
               String isBlanksValid = dvmh.getBlanksMetadataValue((String)al_row.get(dvmh.getBlanksIndex()));
               // The data _null_ step probes the lookup table. The SAS open function returns 0
               // when the table cannot be opened, varnum returns 0 when the column is absent, and
               // attrn NOBS gives the row count. These results pass to macro variables for the %if
               // checks that follow.
               request.addCommentLine(bundle.getString("DataValidation.InvalidCheckLookup.comment.txt"))
                      .addSourceCode("data _null_; \n\n").indent()
                      .addSourceCode("dsid = open(\""+mapEscapedData+"\"); \n")
                      .addSourceCode("call symput(\"etls_dsid\", compress(put(dsid, 10.))); \n\n")
                          .addSourceCode("if (dsid gt 0) then \n").addSourceCode("do; ")
                          .addCommentLine(bundle.getString("DataValidation.InvalidLookupOpened.comment.txt"))
                          .addSourceCode(" \n").indent()
                          .addSourceCode("varnum = varnum(dsid, \"").addSourceCode(mapColumnStr).addSourceCode("\"); \n")
                          .addSourceCode("call symput(\"etls_lookupVar\", compress(put(varnum, 10.))); \n")
                          .addSourceCode("call symput(\"etls_numRows\", compress(put(attrn(dsid, \"NOBS\"), 10.))); \n")
                              .addSourceCode("dsid = close(dsid); \n\n")
                          .unIndent().addSourceCode("end; ")
                          .addCommentLine(bundle.getString("DataValidation.InvalidLookupOpened.comment.txt"))
                          .addSourceCode(" \n")
                              .unIndent().addSourceCode("run; \n\n")
                          .addSourceCode("%if &etls_dsid ne 0 %then \n").addSourceCode("%do; ")
                          .addCommentLine(bundle.getString("DataValidation.InvalidLookupOpened.comment.txt"))
                          .addSourceCode(" \n")
                           .indent().addSourceCode("%if &etls_lookupVar eq 0 %then \n").addSourceCode("%do; \n")
                              .indent()
                              .genPercentPutStatement(bundle.messageString("DataValidation.InvalidNoColumn.sasmacro", mapColumnStr, mapEscapedData), "ERROR:")
                              .addSourceCode("%goto error; \n").unIndent()
                          .addSourceCode("%end; \n\n");

               // An empty lookup table is an error only when blanks are not valid, since nothing
               // could then map to 1.
               if (!"Yes".equals(isBlanksValid))
               {
                   request.addSourceCode("%if (&etls_numRows eq 0) %then \n").addSourceCode("%do; \n").indent()
                       .genPercentPutStatement(bundle.messageString("DataValidation.InvalidNoRecords.sasmacro", mapEscapedData), "ERROR:")
                       .addSourceCode("%goto error; \n").unIndent().addSourceCode("%end; \n\n");
               }
              // The %else branch catches a failed open (etls_dsid of 0) and jumps to %error.
              request.unIndent().addSourceCode("%end; ")
                     .addCommentLine(bundle.getString("DataValidation.InvalidLookupOpened.comment.txt"))
                     .addSourceCode(" \n")
                     .addSourceCode("%else \n").addSourceCode("%do; \n")
                     .indent().genPercentPutStatement(bundle.messageString("DataValidation.InvalidOpenFailed.sasmacro", mapEscapedData), "ERROR:")
                     .addSourceCode("%goto error; \n").unIndent().addSourceCode("%end; \n\n")
                     .addCommentLine(bundle.getString("DataValidation.InvalidMakeFormat.comment.txt"))
                     .addSourceCode("data ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" (keep = fmtName start label type hlo default); \n\n")
                     .indent().addSourceCode("length label 4 \n").addSourceCode("       start ");
                 // start is character either way: $32 when the lookup column is numeric (its
                 // values go through cat), otherwise the validated column's length.
                 if (mapColumnType.equalsIgnoreCase("N"))
                     request.addSourceCode("$32; \n\n");
                 else request.addSourceCode("$").addSourceCode(String.valueOf(columnLen)).addSourceCode("; \n\n");

              // The macro %if controls which text reaches SAS. With rows, the step reads the
              // lookup table and the trailing "if eof then" joins the "do;" emitted after the
              // %end, so the blank and "other" rows are written once at the end. With no rows,
              // there is no set statement, the step runs once, and the same do block executes
              // unconditionally.
              request.addSourceCode("%if (&etls_numRows gt 0) %then \n").addSourceCode("%do; ")
                     .addCommentLine(bundle.getString("DataValidation.InvalidRecords.comment.txt"))
                     .addSourceCode("\n").indent()
                     .addSourceCode("set ").addSourceCode(mapTableName).addSourceCode(" end = eof; \n\n");

                 // Numeric lookup values become text through cat, the same conversion
                 // genInvalidValuesValidation applies to numeric columns, so both sides of the
                 // lookup compare equal strings. Example: 42 becomes "42" in both places.
                 if (mapColumnType.equals(NUMERIC))
                     request.addSourceCode("start = cat(").addSourceCode(mapColName).addSourceCode("); \n");
                   else request.addSourceCode("start = ").addSourceCode(mapColName).addSourceCode("; \n");

               request.addSourceCode("label = 1; \n")
                      .addSourceCode("fmtName = \"").addSourceCode(fmtName).addSourceCode("\"; \n")
                      .addSourceCode("type = \"I\"; \n")
                      .addSourceCode("default = ").addSourceCode(String.valueOf(columnLen)).addSourceCode("; \n")
                          .addSourceCode("output; \n\n")
                      .addSourceCode("if eof then \n\n")
                      .unIndent().addSourceCode("%end; ")
                      .addCommentLine(bundle.getString("DataValidation.InvalidRecords.comment.txt"))
                      .addSourceCode(" \n")
                      .addSourceCode("%else \n").addSourceCode("%do; \n")
                      .indent().addSourceCode("fmtName = \"").addSourceCode(fmtName).addSourceCode("\"; \n")
                      .addSourceCode("type = \"I\"; \n")
                      .addSourceCode("default = ").addSourceCode(String.valueOf(columnLen)).addSourceCode("; \n")
                      .unIndent().addSourceCode("%end; \n\n")
                      .addSourceCode("do; \n\n").indent();

              // With blanks valid, an extra start row maps a blank to 1. For numeric columns the
              // start is ".", the text cat produces for a missing number.
              if ("Yes".equals(isBlanksValid))
            {
                   if (mapColumnType.equalsIgnoreCase("N"))
                        request.addSourceCode("start = \".\"; \n");
                   else request.addSourceCode("start = \"\"; \n\n");

                request.addSourceCode("label = 1; \n")
                       .addSourceCode("output; \n\n");
            }

              // The "other" row (hlo "O") gives -1 to every value not listed, so any check against
              // 1 flags it. Each following step is checked with &syserr gt 4, and failures jump to
              // %error.
              request.addSourceCode("start = \"-9999999\"; \n\n")
                     .addSourceCode("hlo = \"O\"; \n")
                     .addSourceCode("label = -1; \n")
                     .addSourceCode("output; \n\n")
                     .unIndent().addSourceCode("end; \n\n")
                .unIndent()
                .addSourceCode("run; \n\n")
                .addSourceCode("%if (&syserr gt 4) %then \n")
                .indent().addSourceCode("%goto error; \n\n")
                .unIndent()
                      .addCommentLine(bundle.getString("DataValidation.InvalidDeleteDups.comment.txt"))
                     .addSourceCode("proc sort data = ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" nodupkey; \n")
                     .indent().addSourceCode("by start; \n").unIndent().addSourceCode("run; \n\n")
                     .addSourceCode("%if (&syserr gt 4) %then \n").indent().addSourceCode("%goto error; \n\n").unIndent()
                      .addCommentLine(bundle.getString("DataValidation.InvalidCreateFormat.comment.txt"))
                     .addSourceCode("proc format cntlin = ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" library = work; \n")
                     .addSourceCode("run; \n\n").addSourceCode("%if (&syserr gt 4) %then \n")
                     .indent().addSourceCode("%goto error; \n\n")
                     .unIndent().genTableDelete(WORK_FMT_TABLE);

                // Restores VALIDVARNAME only when it was changed for this rule.
                if (makeFmtQuote && !tmpStr.equals("ANY"))
                    request.addSourceCode("options validVarname = &etls_vvnOption;\n\n");
             }
   }

    /**
     * Emits the custom rules inside the main data step, with an if/else block per rule. Each
     * branch runs its assignments, optional exception rows and action flags. The method returns
     * every column assigned in any branch; a column assigned twice is listed twice. executeUtility
     * passes the list to genAutoExtract.
     */
    protected static List genCustomValidation (
                          CodegenRequest request, List al, DataValidationMetadataHandler dvmh,
                          boolean needExceptionTable)
             throws MdException
    {
        List colList = new ArrayList();
        // Mirrors the counter in genCustomFormats, so the names built here match the formats
        // emitted there. Both walk rows, then branches from 1 down to 0, then assignments.
        int numFormats = 0;
        for (int i = 0; i < al.size(); i++)
        {
            List row = (List)al.get(i);
            String name = (String)row.get(dvmh.getNameIndex());
            String condition = (String)row.get(dvmh.getConditionIndex());

            // do code for t and f branches.
            for (int j = 1; j >= 0; --j)
            {
                String note = "";
                // j == 1 is the true branch and emits the if header; j == 0 emits the else. The
                // true-branch-first order is part of the format numbering rule.
                if (j == 1)
                {
                    note = bundle.messageString("DataValidation.CustomValues.comment.txt", name);
                    request.addSectionComment (note)
                           .addSourceCode("if (").addSourceCode(condition)
                           .addSourceCode(") then \n")
                           .addSourceCode("do; \n").indent();
                    // note is reused: after labelling the section, it holds the branch text that
                    // goes into x_type for the rule-level exception row.
                    note = bundle.messageString("DataValidation.CustomTrue.comment.txt");
                }
                else {  // add the else then do if appropriate
                          request.addSourceCode("else \n")
                                 .addSourceCode("do; \n").indent();
                          note = bundle.messageString("DataValidation.CustomFalse.comment.txt");
                }

                // Assignments, the exception flag and the action are all read per branch through
                // the paired index arrays.
                List assignments = (List)row.get(dvmh.getAssignIndex()[j]);
                boolean genException = (Boolean)row.get(dvmh.getExceptionIndex()[j]);
                String  action = (String)row.get(dvmh.getCustomActionIndex()[j]);
                String  meta_action = dvmh.getMetaAction(action);

                // now handle the assignments.
                for (int k = 0; k < assignments.size(); ++k)
                {
                    List assignment = (List)assignments.get(k);
                    String meta_type = (String)assignment.get(dvmh.getMetaTypeIndex());
                    Column column = (Column)assignment.get(dvmh.getColumnIndex());
                    if (column == null)
                         throw new CodegenException(
                                 bundle.getString("DataValidation.NoCustomColumn.error.txt"));

                    // columnName is the codegen form of the name, used in SAS statements.
                    // getSASColumnName is used where the name appears inside string literals.
                    String columnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request, false);
                    colList.add(column);

                    if (meta_type.equals("Expression"))
                    {
                        String expression = (String)assignment.get(dvmh.getExpressionIndex());
                        request.addSourceCode(columnName).addSourceCode(" = ").addSourceCode(expression).addSourceCode("; \n");
                    }
                    else // trans
                    {
                        // id_exception asks for a check that the translation took effect;
                        // set_value_to_flag says unmatched values were given the fixed "other"
                        // label.
                        boolean id_exception = (Boolean)assignment.get(dvmh.getTransExceptionIndex());
                        boolean set_value_to_flag = (Boolean)assignment.get(dvmh.getTransSetValueToFlagIndex());

                        // if exception we need to save off current column value
                        // save off in tempC if the column is character else in tempN
                        Column fromColumn = (Column)assignment.get(dvmh.getTransFromIndex());
                        if (fromColumn == null)
                             throw new CodegenException(
                                     bundle.getString("DataValidation.NoTransFrom.error.txt"));
                        Column toColumn = (Column)assignment.get(dvmh.getTransToIndex());
                        if (toColumn == null)
                             throw new CodegenException(
                                     bundle.getString("DataValidation.NoTransTo.error.txt"));
                        String fromType = fromColumn.getSASColumnType();
                        String toType = (toColumn.getSASColumnType().equals(NUMERIC) ? INFORMAT : fromType);
                        // The saved copy uses tempC or tempN according to the assigned column's
                        // type, so the assignment stays type-compatible. Neither variable is in
                        // keepList, so neither is written out.
                        String exceptionTmpName = (column.getSASColumnType().equals(CHARACTER) ? "tempC" : "tempN");
                        // if exception assign current value to the savedOffCol
                        if (id_exception)
                            request.addSourceCode(exceptionTmpName).addSourceCode(" = ").addSourceCode(columnName).addSourceCode(";\n");

                        // The trailing dot makes the name usable directly in put and input calls.
                        String fmtName = "_" + String.valueOf(numFormats).trim() + "cFMT.";
                        ++numFormats;
                        if (toType.equals(CHARACTER))
                            fmtName = "$"+fmtName;

                        // The conversion chosen depends on the format's type and the assigned
                        // column's type. An informat on a character column gives cat(input(col,
                        // fmt.)). An informat on a numeric column gives input(cat(col), fmt.). A
                        // character format on a numeric column gives input(put(cat(col), $fmt.),
                        // 32.). A numeric format on a character column gives put(input(col, 32.),
                        // fmt.). A numeric format on a numeric column gives input(put(col, fmt.),
                        // 32.). Otherwise the result is put(col, $fmt.).
                        String columnType = column.getSASColumnType();

                        // if we need numeric values out then we should apply an informat
                        if (toType.equals(INFORMAT) && columnType.equals(CHARACTER))
                            request.addSourceCode(columnName).addSourceCode( " = cat(input(").addSourceCode(columnName).addSourceCode(", ")
                                   .addSourceCode(fmtName).addSourceCode(")); \n");
                        else if (toType.equals(INFORMAT))
                                  request.addSourceCode(columnName).addSourceCode(" = input(").addSourceCode("cat(")
                                              .addSourceCode(columnName).addSourceCode("), ").addSourceCode(fmtName).addSourceCode("); \n");
                               else if (toType.equals(CHARACTER) && columnType.equals(NUMERIC))
                                           request.addSourceCode(columnName).addSourceCode(" = input(").addSourceCode("put(cat(")
                                                  .addSourceCode(columnName).addSourceCode("), ").addSourceCode(fmtName).addSourceCode("), 32.); \n");
                                     else if (toType.equals(NUMERIC) && columnType.equals(CHARACTER))
                                              request.addSourceCode(columnName).addSourceCode(" = put(").addSourceCode("input(")
                                                         .addSourceCode(columnName).addSourceCode(", 32.), ").addSourceCode(fmtName).addSourceCode("); \n");
                                            else if (columnType.equals(NUMERIC))
                                                        request.addSourceCode(columnName).addSourceCode(" = input(").addSourceCode("put(")
                                                                   .addSourceCode(columnName).addSourceCode(", ").addSourceCode(fmtName).addSourceCode("), 32.); \n");
                                                   else request.addSourceCode(columnName).addSourceCode(" = put(").addSourceCode(columnName)
                                                                      .addSourceCode(", ").addSourceCode(fmtName).addSourceCode("); \n");

                        // With set_value_to_flag, an unmatched value now equals the "other" label,
                        // so equality marks a miss. Without it, a value left unchanged by the
                        // lookup (equal to the saved copy) is treated as the exception.
                        if (id_exception)
                        {   // generate the exception specific code.
                               if (set_value_to_flag)
                            {
                                   String setToValue = (String)assignment.get(dvmh.getTransSetValueToIndex());
                                   request.addSourceCode("if ").addSourceCode(columnName).addSourceCode(" eq ").addSourceCode(setToValue).addSourceCode(" then \n");
                            }
                               else request.addSourceCode("if ").addSourceCode(columnName)
                                                    .addSourceCode(" eq ").addSourceCode(exceptionTmpName).addSourceCode(" then \n");
                               request.addSourceCode("do; \n").indent();
                               // generate the work.etls_Exceptions code if the exception table is needed
                            if (needExceptionTable)
                            {
                                   // The note records the original value from the saved copy.
                                   // Numeric values are shown through put with 20. and compress;
                                   // x_note is cleared after the output so later rows start blank.
                                   request.addSourceCode("x_column = \"").addSourceCode(column.getSASColumnName()).addSourceCode
                                          ("\"; \n").addSourceCode("x_type = \"").addSourceCode(bundle.getString("DataValidation.CustomTransType.label.txt")).addSourceCode("\"; \n")
                                          .addSourceCode("x_action = \"\"; \n")
                                          .addSourceCode("x_note = \"").addSourceCode(column.getSASColumnName()).addSourceCode(" = \" || ");
                                     if (column.getSASColumnType().equals (CHARACTER))
                                      request.addSourceCode(exceptionTmpName).addSourceCode("; \n");
                                   else request.addSourceCode("compress(put(").addSourceCode(exceptionTmpName).addSourceCode(", 20.)); \n");
                                    request.addSourceCode("output ")
                                   .addSourceCode(WORK_EXCEPTIONS_TABLE).addSourceCode("; \n")
                                          .addSourceCode("x_note=\"\"; \n");
                            }
                            // i_excp is set inside the detection block, so only a detected miss
                            // counts as an exception.
                            request.addSourceCode("i_excp = 1;\n")
                                       .unIndent().addSourceCode("end; \n\n");
                        } /* id_exception */
                    } /* else meta trans */
                } /* for each assignment */

                // the meta_action gets handled after all assignments are done.

                if (needExceptionTable)
                {
                    // This is the rule-level exception row, separate from the per-assignment rows
                    // above. x_column is blank, x_type combines the rule name and branch text, and
                    // an empty action is replaced by localized text.
                    if (genException)
                    {
                        if (action.length() <= 0)
                            action = bundle.getString("DataValidation.NoAction.txt");
                        request.addSourceCode("x_column = \"\"")
                               .addSourceCode("; \n")
                               .addSourceCode("x_type = \"").addSourceCode(name).addSourceCode(": ").addSourceCode(note).addSourceCode("\"; \n")
                               .addSourceCode("x_action = \"").addSourceCode(action).addSourceCode("\"; \n")
                               .addSourceCode("output ").addSourceCode(WORK_EXCEPTIONS_TABLE).addSourceCode("; \n\n");
                    }
                }

                // Flags are set after all assignments, so a branch's assignments still run when it
                // also moves or aborts the row.
                if (genException)
                    request.addSourceCode("i_excp = 1; \n");
                if (meta_action.equals("MOVE"))
                    request.addSourceCode("i_move = 1; \n");
                else if (meta_action.equals("ABORT"))
                          request.addSourceCode("i_abort = 1; \n");
                // The closing comment repeats the condition so the generated code shows which if
                // each end closes.
                if (j == 1)
                     request.unIndent().addSourceCode("end;  /* if (").addSourceCode(condition).addSourceCode(") */\n");
                else request.unIndent().addSourceCode("end;  /* else */\n");
            } // for each branch
            // A blank line separates one custom rule's block from the next.
            request.addSourceCode("\n");
        }  // for each row
        return colList;
    }

    /**
     * Emits one missing-value check per rule inside the main data step. Each hit always sets
     * i_excp, optionally writes an exception row, and then moves, aborts or reassigns according to
     * the rule's action.
     */
    protected static void genMissingValuesValidation (
                               CodegenRequest request, List al_rows, DataValidationMetadataHandler dvmh,
                               boolean needExceptionTable)
            throws MdException
    {
        for (int r_index = 0; r_index < al_rows.size(); ++r_index)
        {
               List al_row = (List)al_rows.get(r_index);
            String action = (String)al_row.get(dvmh.getActionIndex());
            String meta_action = dvmh.getMetaAction(action);
            Column column = (Column)al_row.get(dvmh.getColumnIndex());
            if (column == null)
                throw new CodegenException(
                            bundle.getString("DataValidation.NoMissingColumn.error.txt"));

            // Codegen name for SAS statements; the SAS name is used in literals and comments.
            String columnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request, false);

            request.addSectionComment(bundle.messageString("DataValidation.MissingValue.comment.txt", column.getSASColumnName()));

            // Character columns are missing when equal to "", numeric ones when equal to ".".
            if (column.getSASColumnType().equalsIgnoreCase("C"))
                request.addSourceCode("if (").addSourceCode(columnName).addSourceCode(" eq \"\") then \n")
                       .addSourceCode("do;\n\n");
             else request.addSourceCode("if (").addSourceCode(columnName).addSourceCode(" eq .) then \n")
                         .addSourceCode("do;\n\n");

            request.indent();

            String resetToValue = "";
            // For CHANGE, the replacement expression is kept with a leading space, so it can be
            // appended to the action text and trimmed to test for emptiness.
            if (meta_action.equals("CHANGE"))
               resetToValue =" "+ (String)al_row.get(dvmh.getExpressionIndex());

            // Only the expression part has its double quotes doubled, keeping x_action a valid
            // string literal when the expression contains quotes.
            if (needExceptionTable)
            {
                    // to be sure that the special characters are properly handled.
                request.addCommentLine(bundle.getString("DataValidation.ETLExceptionsSave.comment.txt"))
                           .addSourceCode("x_column = \"").addSourceCode(column.getSASColumnName()).addSourceCode("\";\n")
                           .addSourceCode("x_type = \"").addSourceCode(bundle.getString("DataValidation.MissingException.msg.txt")).addSourceCode("\";\n")
                           .addSourceCode("x_action = \"").addSourceCode(action).addSourceCode(" ")
                           .addSourceCode(resetToValue.replaceAll("\"", "\"\""))
                           .addSourceCode("\";\n")
                           .addSourceCode("output ").addSourceCode(WORK_EXCEPTIONS_TABLE).addSourceCode(";\n\n");
            }

            // Every missing value counts as an exception, whatever the action.
            request.addCommentLine(bundle.getString("DataValidation.SetFlags.comment.txt"))
               .addSourceCode("i_excp = 1;\n");
            // MOVE and ABORT only set flags for the shared exception handling. CHANGE with an
            // empty expression records the exception but leaves the value as it is.
            if (meta_action.equals("MOVE"))
                   request.addSourceCode("i_move = 1;\n");
             else if (meta_action.equals("ABORT"))
                    request.addSourceCode("i_abort = 1;\n");
             else if (meta_action.equals("CHANGE") && !resetToValue.trim().equals(""))
                request.addCommentLine(
                    bundle.messageString("DataValidation.ResetValue.comment.txt", column.getSASColumnName()))
                      .addSourceCode(columnName).addSourceCode(" = ").addSourceCode(resetToValue).addSourceCode(";\n");
              // Closes the do block; the trailing comment names the column checked.
              request.unIndent().addSourceCode("\n").addSourceCode("end;  ")
                     .addCommentLine(bundle.messageString("DataValidation.ColumnIsMissing.comment.txt", column.getSASColumnName()))
                     .addSourceCode("\n");
        }
    }

    /**
     * Emits one lookup check per invalid-value rule inside the main data step. Each check reads
     * the column through the informat _<r_index>iFMT. built by genInvalidValuesFormats; any result
     * other than 1 sets i_excp, can write an exception row, and then moves, aborts or reassigns.
     */
    protected static void genInvalidValuesValidation (
                               CodegenRequest request, List al_rows, DataValidationMetadataHandler dvmh,
                               String tableName, boolean needExceptionTable)
            throws MdException
    {
        for (int r_index = 0; r_index < al_rows.size(); ++r_index)
           {
               List al_row = (List)al_rows.get(r_index);
               String action = (String)al_row.get(dvmh.getActionIndex());
               String meta_action = dvmh.getMetaAction(action);
            String assignment = "";
            // For CHANGE, the action text includes the assignment, with double quotes turned into
            // single ones so it fits inside the x_action "..." literal.
            if (meta_action.equals("CHANGE"))
            {
                assignment = (String)al_row.get(dvmh.getExpressionIndex());
                action = (action+" "+assignment).replaceAll("\"","\'");
            }
            Column column = (Column)al_row.get(dvmh.getColumnIndex());
               if (column == null)
                   throw new CodegenException(bundle.getString("DataValidation.NoInvalidColumn.error.txt"));
            String columnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request, false);
            // The SAS name with doubled quotes, for the x_column literal.
            String columnNameStr = column.getSASColumnName().replaceAll("\"", "\"\"");
            String columnType = column.getSASColumnType();
            // The name must match the one genInvalidValuesFormats built from the same list
            // position.
            String fmtName = "_" + String.valueOf(r_index).trim() + "iFMT.";
            String tmpStr = bundle.getString("DataValidation.InvalidException.msg.txt");

            request.addSectionComment(bundle.getString("DataValidation.InvalidColumn.comment.txt"))
                   .addCommentLine(bundle.getString("DataValidation.InvalidApplyFormat.comment.txt"));
            // apply the lookup informat to the column value
            request.addSourceCode("etls_valid_flg = input(");
            // Numeric values go through cat because the informat is keyed on text, matching how
            // numeric lookup values were converted when it was built.
            if (columnType.equals(NUMERIC))
                 request.addSourceCode("cat(").addSourceCode(columnName).addSourceCode(")");
            else request.addSourceCode(columnName);
            // "ne 1" catches the -1 from the "other" row, so any value absent from the lookup is
            // flagged, and so are blanks unless they were made valid.
            request.addSourceCode(", ").addSourceCode(fmtName).addSourceCode("); \n\n")
                   .addSourceCode("if (etls_valid_flg ne 1) then \n")
                 .addSourceCode("do; ")
                 .addCommentLine(bundle.getString("DataValidation.InvalidFoundInvalid.comment.txt"))
                 .addSourceCode("\n").indent()
                 .addCommentLine(bundle.getString("DataValidation.SetFlags.comment.txt"))
                 .addSourceCode("i_excp = 1; \n");
            // x_row is reassigned to the current row number before the exception row is written.
            if (needExceptionTable)
                request.addSourceCode("\n")
                       .addCommentLine(bundle.getString("DataValidation.InvalidUpdateExcp.comment.txt"))
                       .addSourceCode("x_row    = _n_; \n")
                       .addSourceCode("x_column = \"").addSourceCode(columnNameStr).addSourceCode("\"; \n")
                       .addSourceCode("x_type   = \"").addSourceCode(tmpStr).addSourceCode("\"; \n")
                       .addSourceCode("x_action = \"").addSourceCode(action).addSourceCode("\"; \n")
                       .addSourceCode("output ").addSourceCode(WORK_EXCEPTIONS_TABLE).addSourceCode("; \n\n");
            // As for missing values, CHANGE writes the assignment only when one was given.
            if (meta_action.equals("MOVE"))
                request.addSourceCode("i_move = 1; \n\n");
              else if (meta_action.equals("ABORT"))
                       request.addSourceCode("i_abort = 1; \n\n");
              else if (meta_action.equals("CHANGE") && assignment.length()>0)
                    request.addSourceCode(columnName).addSourceCode(" = ").addSourceCode(assignment).addSourceCode("; \n\n");

              // Closes the do block opened for the failed lookup check.
              request.unIndent().addSourceCode("end; ")
                      .addCommentLine(bundle.getString("DataValidation.InvalidFoundInvalid.comment.txt"))
                      .addSourceCode("\n");
        }
    }

    /**
     * Runs one pass per duplicate rule, after the main data step, reading &etls_Source. Each pass
     * sorts by the rule's columns and splits rows by group size: unique rows go to the target, and
     * duplicates go to exceptions, the error table or an abort flag. etls_Source is then reset to
     * the target, so each rule reads the previous rule's result. Rules whose table is "TARGET"
     * also remove keys already present in the next permanent table downstream.
     */
    protected static void genDuplicateValuesValidation (
                                  CodegenRequest request, List al_rows, DataValidationMetadataHandler dvmh,
                                  String keepList, String selectList, ClassifierMap map, String targetTableName,
                                  String errorTableStr, boolean needExceptionTable)
            throws MdException
    {
        // The section heading is written once for all duplicate rules.
        if (al_rows.size() > 0)
            request.addSectionComment ((bundle.messageString("DataValidation.Duplicates.comment.txt")));

        for (int r_index = 0; r_index < al_rows.size(); ++r_index)
        {
            List al_row = (List)al_rows.get(r_index);

            // get the action and metadata associated with the action
            String action = (String)al_row.get(dvmh.getActionIndex());
            String meta_action = dvmh.getMetaAction(action);
            // get the table, and the metadata associated with the table
            String meta_table = dvmh.getMetaTable((String)al_row.get(dvmh.getTableIndex()));

            // get all the columns.
            List al_cols = (List)al_row.get(dvmh.getColumnListIndex());
            // At least one by column is required, because the group test needs a last by variable.
            if (al_cols.isEmpty())
                throw new CodegenException(bundle.getString("DataValidation.Duplicates.NoByColumns.msg.txt"));

            // get the by list
            String byList = request.makeColumnList(al_cols, "   ").trim();

            // get the byList names
            List al_names = new ArrayList();
            for (int i = 0; i < al_cols.size(); ++i)
                al_names.add(((Column)al_cols.get(i)).getSASColumnName());
            String byNames = request.makeColumnList(al_names, "   ").trim();

            // figure out the last column name
            String lastColumnName = null;
            // first. and last. of the last by variable mark group edges over the whole key.
            // Example: for by a b, first.b and last.b are both true only when that (a, b) pair
            // occurs once. The loop takes the last non-null column.
            for (int i = al_cols.size()-1; i >= 0; --i)
            {
                Column lastColumn = (Column)al_cols.get(i);
                if (lastColumn != null)
                {
                    lastColumnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(lastColumn)).getColumnName(request, false);
                    break;
                }
            }

                // for ease of reading get the actions in individual booleans.
            boolean moveAction = false;
            boolean allAction = false;
            boolean abortAction = false;
                // Exactly one of these can be true; with any other action all three are false.
                moveAction  = meta_action.equals("MOVE");
                allAction   = meta_action.equals("MOVEALL");
                abortAction = meta_action.equals("ABORT");

            // datastep to handle the duplicates for this row
            request.addCommentLine(bundle.messageString("DataValidation.Duplicates.Heading.comment.txt", "Source", byNames.trim()));
            // With exceptions, x_row is set to _n_ before sorting, so exception rows refer to
            // positions in the unsorted input. Otherwise the sort simply writes a sorted copy into
            // work.etls_Source.
            if (needExceptionTable)
                request.addCommentLine(bundle.messageString("DataValidation.CreateRow.comment.txt"))
                       .addSourceCode("data ").addSourceCode(WORK_SOURCE_TABLE).addSourceCode("; \n").indent()
                       .addSourceCode("set &etls_Source; \n")
                       .addSourceCode("attrib x_row length=4 label=\"Row Number\"; \n")
                       .addSourceCode("x_row = _n_; \n").unIndent()
                       .addSourceCode("run; \n\n")
                       .addCommentLine(bundle.messageString("DataValidation.Sort.comment.txt"))
                       .addSourceCode("proc sort data = ").addSourceCode(WORK_SOURCE_TABLE).addSourceCode("; \n");
              else request.addCommentLine(bundle.messageString("DataValidation.Sort.comment.txt"))
                       .addSourceCode("proc sort data = &etls_Source out = ")
                       .addSourceCode(WORK_SOURCE_TABLE).addSourceCode("; \n");

            // Sorting by the rule's columns is required for the by-group processing that follows
            // and for the merge in the target comparison.
            request.indent().addSourceCode("by ").addSourceCode(byList).addSourceCode(";\n").unIndent()
                   .addSourceCode("run; \n\n")
                   .addSourceCode("data ").addSourceCode(targetTableName).addSourceCode("\n")
                   .addSourceCode("        (")
                   .addSourceCode(keepList);
              // For TARGET rules with exceptions, the target keeps x_row, so the later join with
              // the downstream table can still report source row numbers; it is dropped again
              // afterwards.
              if (meta_table.equals("TARGET") && needExceptionTable)
                request.addSourceCode(" x_row");
              request.addSourceCode(")\n");

            // MOVE and MOVEALL both write duplicates to the work error table with the target's
            // columns.
            if (moveAction || allAction)
                   request.addSourceCode("     ").addSourceCode(WORK_ERROR_TABLE).addSourceCode("\n")
                          .addSourceCode("        ("+keepList+")");

            // Duplicate exception rows go to their own work table first and are appended to
            // work.etls_Exceptions after the step.
            if (needExceptionTable)
                request.addSourceCode("\n").addSourceCode("     ")
                          .addSourceCode(WORK_DUPS_TABLE).addSourceCode("\n")
                          .addSourceCode("        (keep = x_row x_column x_type x_action x_note)");

               // The by statement creates the first. and last. variables the group test reads.
               request.addSourceCode(";\n\n")
                      .indent().addSourceCode("set ").addSourceCode(WORK_SOURCE_TABLE).addSourceCode(" end=eof;\n")
                          .addSourceCode("by ").addSourceCode(byList).addSourceCode(";\n\n");

            // need to generate the columns list for WORK_EXCEPTIONS_TABLE table
            if (needExceptionTable)
            {
                genExcpColumns (request);
                // Type, action and column text are the same for every exception row of this rule,
                // so they are set once with retain.
                request.addSourceCode("retain x_type \"").addSourceCode(bundle.getString("DataValidation.DuplicateException.msg.txt")).addSourceCode("\";\n")
                       .addSourceCode("retain x_action \"").addSourceCode(action).addSourceCode("\"; \n")
                       .addSourceCode("retain x_column \"").addSourceCode(byNames).addSourceCode("\"; \n\n");
            }


            // i_abort is used to track abort conditions.
            if (abortAction)
                request.addSourceCode("retain i_abort &m_abort; \n");
            // i_excp is used to track exceptions.
            request.addSourceCode("retain i_excp &m_excp; \n\n");

            // Builds the x_note assignment listing every key value. Example: for id (numeric) and
            // name (character) it reads x_note = "ColumnValues:" || " id=" ||
            // compress(put(id,15.)) || " name=" || trim(left(name)). It is reused for the target
            // comparison below, and stays empty without an exceptions table.
            StringBuffer setXNotes = new StringBuffer();
            if (needExceptionTable)
            {
                setXNotes = new StringBuffer("x_note = \"ColumnValues:\"");
                for (int i = 0; i < al_cols.size(); ++i)
                {
                    Column column = (Column)al_cols.get(i);
                    if (column == null)
                        throw new CodegenException(bundle.getString("DataValidation.NoDuplicateColumn.error.txt"));
                    String tmpColumnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request).trim();
                    setXNotes.append(" || \n         \" ").append(column.getSASColumnName()).append("=\" || ");
                    if (column.getSASColumnType().equals(CHARACTER))
                           setXNotes.append("trim(left("+tmpColumnName+"))");
                     else setXNotes.append("compress(put("+tmpColumnName+",15.))");
                }
            }

                // A quoted name literal needs the first./last. prefix inside the quote. Example:
                // 'my col'n becomes 'first.my col'n, because byCondition is "'" and tmpStr1 is my
                // col'n.
                String byCondition = "";
                String tmpStr1 = lastColumnName;
                if (tmpStr1.startsWith("\'"))
                    byCondition = "\'";
                else if (tmpStr1.startsWith("\""))
                     byCondition = "\"";
                if (byCondition.length()>0)
                    tmpStr1 = lastColumnName.substring(1);

            // The condition is true for every row of a group with two or more rows, which is a
            // duplicate.
            request.addSourceCode("if not (").addSourceCode(byCondition).addSourceCode("first.").addSourceCode(tmpStr1).addSourceCode(" and \n").addSourceCode("        ")
                   .addSourceCode(byCondition).addSourceCode("last.").addSourceCode(tmpStr1).addSourceCode(") then \n")
                   .addSourceCode("do; \n\n").indent();

               // if there is an exception make sure to add appropriate x_colum notes.
            if (needExceptionTable)
                request.addCommentLine(bundle.getString("DataValidation.ETLExceptionsSave.comment.txt"))
                        .addSourceCode(setXNotes.toString()).addSourceCode(";\n\n")
                          .addSourceCode("output ")
                          .addSourceCode(WORK_DUPS_TABLE)
                            .addSourceCode("; \n\n");

            // MOVE keeps the first row of each duplicate group in the target and sends the rest to
            // the error table.
            if (moveAction)
                request.addSourceCode("if ").addSourceCode(byCondition).addSourceCode("first.").addSourceCode(tmpStr1).addSourceCode(" then \n")
                       .indent().addSourceCode("output ").addSourceCode(targetTableName).addSourceCode(";  ")
                       .addCommentLine(bundle.getString("DataValidation.MoveOne.comment.txt"))
                       .unIndent()
                       .addSourceCode("else \n").indent();

           // Only MOVE sends any row of a duplicate group to the target. MOVEALL sends all of them
           // to the error table, ABORT only sets i_abort, and other actions write them nowhere
           // except the exception rows.
           if (moveAction || allAction)
               request.addSourceCode("output ").addSourceCode(WORK_ERROR_TABLE)
                      .addSourceCode(";  ")
                      .addCommentLine(bundle.getString("DataValidation.MoveToError.comment.txt"))
                      .addSourceCode("\n");
           else if (abortAction)
               request.addCommentLine(bundle.getString("DataValidation.SetFlags.comment.txt"))
                      .addSourceCode("\n").addSourceCode("i_abort=1; \n");

                // Undoes the extra indent opened for the else branch under MOVE.
                if (moveAction)
                    request.unIndent();
            // Rows from single-row groups fall to this else and are written to the target.
            request.addSourceCode("i_excp = 1; \n\n")
                   .unIndent().addSourceCode("end; ")
                   .addCommentLine(bundle.getString("DataValidation.DuplicateValue.comment.txt"))
                   .addSourceCode("\n")
                   .addCommentLine(bundle.getString("DataValidation.MoveToOutput.comment.txt"))
                   .addSourceCode("else \n").indent()
                   .addSourceCode("output ").addSourceCode(targetTableName).addSourceCode("; \n\n")
                   .unIndent();

               // i_excp and i_abort start from &m_excp and &m_abort through retain. Writing them
               // back at end of file makes the flags accumulate across every validation step.
               request.addSourceCode("if eof then \n")
                      .addSourceCode("do; \n").indent()
                      .addCommentLine(bundle.getString("DataValidation.CreateFlags.comment.txt"))
                      .addSourceCode("call symput(\"m_excp\", put(i_excp, 1.)); \n");
                // m_abort is written back only when this rule can abort, matching the retain
                // above.
                if (abortAction)
                    request.addSourceCode("call symput(\"m_abort\", put(i_abort, 1.)); \n");
                request.unIndent().addSourceCode("end; \n\n")
                   .unIndent().addSourceCode("run; \n\n")
                   .genRCSetCall("&syserr");

            // update the work.etls_Exceptions
            if (needExceptionTable)
                request.addCommentLine(bundle.getString("DataValidation.UpdateExceptions.comment.txt"))
                          .addSourceCode("proc append base=").addSourceCode(WORK_EXCEPTIONS_TABLE)
                          .addSourceCode(" data=").addSourceCode(WORK_DUPS_TABLE).addSourceCode(" force; \n")
                          .addSourceCode("run; \n\n");
            // generate code to handle moveToError dataset
            if (moveAction || allAction)
                ValidationUtil.genUpdateErrorTable (request, WORK_ERROR_TABLE, errorTableStr);

            // delete all generated tables.
            List deleteList = new ArrayList(3);
            // Work tables are deleted after each rule so the next rule can recreate them under the
            // same names.
            if (needExceptionTable)
                deleteList.add(WORK_DUPS_TABLE);
            // The sorted copy is always created, so it is always deleted.
            deleteList.add(WORK_SOURCE_TABLE);
            if (moveAction || allAction)
                deleteList.add(WORK_ERROR_TABLE);

            request.addCommentLine(bundle.getString("DataValidation.DeleteTempTables.comment.txt"))
                   .genTableDelete(deleteList);

            // Resetting etls_Source makes the next duplicate rule read this rule's output.
            request.addSourceCode("%let etls_Source=").addSourceCode(targetTableName).addSourceCode(";\n\n");

            // if there are targets we have to compare target against this row.
            // and update the output table with only records that are unique to target.
            if (meta_table.equals("TARGET"))
            {
                // The downstream permanent table is needed only for TARGET rules, and its absence
                // stops generation with an error.
                PhysicalTable nextTable = getNextPhysicalTable(request,map);
                if (nextTable == null)
                    throw new CodegenException(bundle.getString("DataValidation.NoFinalTarget.msg.txt"));
                PhysicalTableCG nextTableCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(nextTable);
                String nextDataLocation = nextTableCG.getDataLocation(request, false, true);

                // Heading comment for the combined source-and-target check in the generated code.
                request.addCommentLine(bundle.messageString("DataValidation.Duplicates.Heading.comment.txt", "Source+Target", byNames.toString()));

                // generate the access path for the next table
                nextTableCG.accessPath(request);

                // The comparison is emitted only for when the downstream table exists at run time;
                // etls_exist holds the result of the generated existence check.
                request.addCommentLine(bundle.getString("DataValidation.Exist.comment.txt"))
                       .genTableExist(nextDataLocation, "DATA", "etls_exist")
                       .addSourceCode("%if &etls_exist > 0 %then \n").addSourceCode("%do;  ")
                       .addCommentLine(bundle.getString("DataValidation.TargetExists.comment.txt"))
                       .indent().addCommentLine(bundle.messageString("DataValidation.SQL.comment.txt"))
                       .addSourceCode("proc sql;\n").indent()
                       .addSourceCode("create table ").addSourceCode(WORK_ERROR_TABLE).addSourceCode(" as \n")
                       .indent().addSourceCode(selectList);

                // x_row is added so exception rows built from the join can point back to source
                // rows.
                if (needExceptionTable)
                    request.addSourceCode(", x_row");
                request.addSourceCode("\n")
                          .indent().addSourceCode("from ").addSourceCode(nextDataLocation).addSourceCode(" as t \n")
                       .addSourceCode("       inner join \n")
                       .addSourceCode("     &etls_Source as s \n");
                // The join matches every key column. Example: for columns a and b the condition
                // reads on t.a = s.a and t.b = s.b, so only source keys already in the downstream
                // table land in work.etls_Errors.
                StringBuffer onCondition = new StringBuffer("on ");
                for (int i = 0; i < al_cols.size(); ++i)
                {
                    Column column = (Column)al_cols.get(i);
                    if (column == null)
                        throw new CodegenException(bundle.getString("DataValidation.NoDuplicateColumn.error.txt"));
                    String tmpColumnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request).trim();
                    if (i>0)
                        onCondition.append(" and \n   ");
                    onCondition.append("t.").append(tmpColumnName).append(" = ").append("s.").append(tmpColumnName);
                }
                request.addSourceCode(onCondition.toString()).addSourceCode("\n")
                       .unIndent().unIndent()
                          .addSourceCode("; \n").unIndent().addSourceCode("quit; \n\n")
                       .genRCSetCall("&sqlrc");

                // With MOVE or MOVEALL, the matched rows are appended to the permanent error
                // table, without x_row when it was carried.
                if (moveAction || allAction) {
                    StringBuffer dropOption = new StringBuffer(WORK_ERROR_TABLE);
                    if (needExceptionTable)
                        dropOption.append(" (drop = x_row)");
                    ValidationUtil.genUpdateErrorTable (request, dropOption.toString(),
                                                      errorTableStr);
                }

                // work out the exceptions table.
                if (needExceptionTable)
                {
                    // Exception rows come from the matched rows. A data step whose set reads no
                    // rows stops before its eof block runs, so m_excp and m_abort are set to 1
                    // only when at least one match exists.
                    request.addSourceCode ("data ").addSourceCode(WORK_DUPS_TABLE)
                           .addSourceCode (" (keep = x_row x_column x_type x_action x_note);\n\n")
                           .indent()
                           .addSourceCode ("set ").addSourceCode(WORK_ERROR_TABLE)
                           .addSourceCode (" end=eof; \n")
                           .addCommentLine(bundle.getString("DataValidation.ETLExceptionsColumns.comment.txt"));
                    genExcpColumns (request);
                    request.addSourceCode("retain x_type \"").addSourceCode(bundle.getString("DataValidation.DuplicateException.msg.txt")).addSourceCode("\";\n")
                           .addSourceCode("retain x_action \"").addSourceCode(action).addSourceCode("\";\n\n")
                           .addSourceCode("x_column = \"").addSourceCode(byNames).addSourceCode("\"; \n")
                           .addSourceCode(setXNotes.toString()).addSourceCode("; \n\n")
                           .addSourceCode("if eof then \n").addSourceCode("do; \n").indent()
                           .addSourceCode("call symput(\"m_excp\", \"1\"); \n");
                    if (abortAction)
                        request.addSourceCode("call symput(\"m_abort\", \"1\"); \n");
                    request.unIndent().addSourceCode("end; \n").unIndent()
                           .addSourceCode ("  run; \n\n");

                    // update the work.etls_Exceptions
                    request.addCommentLine(bundle.getString("DataValidation.UpdateExceptions.comment.txt"))
                              .addSourceCode("proc append base=").addSourceCode(WORK_EXCEPTIONS_TABLE)
                              .addSourceCode(" data=").addSourceCode(WORK_DUPS_TABLE).addSourceCode(" force; \n")
                              .addSourceCode("run; \n\n");
                }
                   else
                   {
                       // Without an exceptions table, the matched rows are counted instead, and
                       // the flags are raised through macro %let when there is at least one.
                       request.genGetNumRows(WORK_ERROR_TABLE, false)
                                  .addSourceCode(("%if (&etls_numRows > 0) %then \n"))
                          .addSourceCode("%do; \n").indent()
                          .addSourceCode("%let m_excp = 1; \n");
                    if (abortAction)
                          request.addSourceCode("%let m_abort = 1; \n");
                       request.unIndent().addSourceCode("%end; \n\n");
                   }
                // update the errorTable if it exists
                if (moveAction || allAction)
                {
                    // need to do error table processing
                    StringBuffer dropOption = new StringBuffer();
                    // x_row and, when an error table option is set, ETL_Error_JobRunTime are
                    // dropped before the sort, so the matched rows hold just the key and data
                    // columns.
                    if (needExceptionTable)
                        dropOption.append(" x_row");
                    if (errorTableStr.length()>0)
                        dropOption.append(" ETL_Error_JobRunTime");
                    if (dropOption.length()>0)
                        dropOption.insert(0, "(drop =").append(") ");
                    // nodupkey leaves one row per key, so each matched key drives one deletion in
                    // the merge.
                    request.addSourceCode("proc sort data = ").addSourceCode(WORK_ERROR_TABLE)
                           .addSourceCode(dropOption).addSourceCode(" nodupkey; \n")
                           .indent().addSourceCode(new StringBuffer().append("by ").append(byList).append("; \n").toString())
                           .unIndent().addSourceCode("run; \n\n");
                    // determine what columns to drop.
                    dropOption = new StringBuffer();
                    if (needExceptionTable)
                        dropOption.append(" (drop = x_row)");
                    // The merge needs both inputs in byList order. etls_Source is the target just
                    // written from the sorted copy, and the error table was sorted just above.
                    // Every source row whose key exists downstream is deleted.
                    request.addSourceCode("data ").addSourceCode(targetTableName).addSourceCode(";\n")
                        .indent().addSourceCode("merge &etls_Source").addSourceCode(dropOption)
                        .addSourceCode("\n")
                           .addSourceCode("      ").addSourceCode(WORK_ERROR_TABLE).addSourceCode(" (in=inDups); \n")
                           .addSourceCode("by ").addSourceCode(byList).addSourceCode("; \n")
                        .addSourceCode("if inDups then \n").indent().addSourceCode("delete; \n")
                        .unIndent().unIndent().addSourceCode("run; \n\n")
                        .genRCSetCall("&syserr");
                }  //update error table

                // The list is reused for the tables created by the target comparison.
                deleteList.clear();
                if (needExceptionTable)
                    deleteList.add(WORK_DUPS_TABLE);
                if (moveAction || allAction)
                    deleteList.add(WORK_ERROR_TABLE);

                // The delete is emitted only when this branch created temporary tables.
                if (!deleteList.isEmpty())
                    request.addCommentLine(bundle.getString("DataValidation.DeleteTempTables.comment.txt"))
                           .genTableDelete(deleteList);

                request.unIndent().addSourceCode("%end; ").addCommentLine(bundle.getString("DataValidation.TargetExists.comment.txt"))
                       .addSourceCode("\n");
                // When the downstream table does not exist, x_row carried for the comparison is
                // stripped from the target.
                if (needExceptionTable) {
                    request.addSourceCode("%else \n").addSourceCode("%do;  ")
                           .addCommentLine(bundle.getString("DataValidation.TargetDoesNotExist.comment.txt"))
                              .indent().addSourceCode("data ").addSourceCode(targetTableName).addSourceCode("; \n")
                           .indent().addSourceCode("set ").addSourceCode(targetTableName).addSourceCode(" (drop = x_row); \n")
                           .unIndent().addSourceCode("run; \n").unIndent()
                           .addSourceCode("%end; ")
                           .addCommentLine(bundle.getString("DataValidation.TargetDoesNotExist.comment.txt"))
                           .addSourceCode("\n");
                }
                } // meta table == targets
        }// for each rule row on duplicates
    }

     /** Find the next table in the chain that we want to validate duplicates against
     * @param request The CodegenRequest instance
     * @param map The map being generated.
     * @return The table generated by the next map, or null if no later step has one.
     * @throws MdException If an error occurs.
     */
        protected static PhysicalTable getNextPhysicalTable(CodegenRequest request, ClassifierMap map)
                throws MdException
        {
            // Searches the steps that follow this map's first step for a target that is a
            // PhysicalTable but not a WorkTable, and returns the first one found. When a step's
            // maps have no such target, it recurses into each map. It returns null when nothing
            // qualifies.
            PhysicalTable nextTable = null;

            // figure out the last map
            TransformationStep startStep = (TransformationStep)map.getSteps(false).get(0);
            // nextStep starts as the map's first step and moves to each successor in turn.
            TransformationStep nextStep = startStep;

            // Successors are read through the StepPrecedence entries this call returns for the
            // starting step.
            AssociationList al_precedences = nextStep.getPredecessorDependencies();
            for (int i = 0 ; i < al_precedences.size(); ++i)
            {
                StepPrecedence sp = (StepPrecedence)al_precedences.get(i);
                AssociationList al_successors = sp.getSuccessors();
                for (int j = 0; j<al_successors.size(); ++j)
                {
                    TransformationStep step = (TransformationStep)al_successors.get(j);
                    // Scanning a precedence's successors stops on reaching the step currently held
                    // in nextStep.
                    if (step == nextStep)
                        break;
                    nextStep = step;
                    AssociationList al_transformations = nextStep.getTransformations();
                    for (int k = 0; k<al_transformations.size();++k) {
                        ClassifierMap cmap = (ClassifierMap)al_transformations.get(k);
                        AssociationList al_targets = cmap.getClassifierTargets();
                        // first check the targets
                        for (int m = 0; m<al_targets.size();++m) {
                            DataTable table = (DataTable)al_targets.get(m);
                            // Work tables are skipped; only a permanent physical table can be
                            // checked for keys that already exist.
                            if (table instanceof PhysicalTable && !(table instanceof WorkTable)) {
                                nextTable = (PhysicalTable)table;
                                return nextTable;
                            }
                        }
                        // target table not found yet so lets check the map.
                        nextTable = getNextPhysicalTable(request, cmap);
                        if (nextTable != null)
                            return nextTable;
                    }
                }
            }
            // Reached only when no qualifying table was found, so the value is null.
            return nextTable;
        }
}
