package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.TransformationStep;

import java.util.List;

/**
 * This class contains utilities to support validation setup and processing.
 *
 */
public class ValidationUtil {

  /**
   * All comment and message text below comes from this bundle.
   */
  private static CodegenResource bundle 
    = new CodegenResource(ValidationUtil.class);
  public static final String EMAILREPORT = "EmailReport";
  public static final String SAVEREPORT = "SaveReport";
  public static final String SAVETABLE = "SaveTable";
  public static final String NOREPORT = "NoReport";
  public static final String ERROR_TABLE_OPTION = "ErrorTable";
  public static final String WORK_ERROR_TABLE = "work.etls_Errors";
  public static final String WORK_EXCEPTIONS_TABLE = "work.etls_Exceptions";
  public static final String WORK_DUPS_TABLE = "work.etls_Dups";
  public static final String WORK_SOURCE_TABLE = "work.etls_Source";
  public static final String WORK_FMT_TABLE = "work.etls_fmtData";

  /** 
   * Constructor disabled, as this is a utility class.
   */
  private ValidationUtil() { } 

  /**
   * genAbortJobMacro:  Generates the abortJob macro.
   *
   *             %macro abortJob; 
   *
   *               %if (&m_abort eq 1) %then 
   *               %do; 
   *                 %makeReport; 
   *                 (abort job code)
   *               %end;
   *
   *             %mend abortJob; 
   * 
   * @param req CodeGen request.
   * @param isExceptionOutputTable Flag whether the macro is generated.
   */
  public static void genAbortJobMacro(CodegenRequest req, 
                                      boolean isExceptionOutputTable) {
    // When the flag is false nothing is generated, not even the comment.
    if (isExceptionOutputTable) {
      req.addCommentLine(bundle.getString("ValidationUtil.AbortJob.comment.txt")).
        addSourceCode("%macro abortJob; \n\n").indent().
        addSourceCode("%if (&m_abort eq 1) %then \n").
        addSourceCode("%do; \n").indent().
        addSourceCode("%makeReport; \n\n").
        addSourceCode(CodegenRequest.makeAbortJobCode("8000")).unIndent().
        addSourceCode("%end;\n\n").unIndent().
        addSourceCode("%mend abortJob; \n\n");
    }
  }


  /**
   * genAbortJob:  Generates the abort handling code.
   *
   *             %if (&m_abort eq 1) %then 
   *             %do; 
   *               %makeReport; 
   *               %put ERROR: (abort message); 
   *               (abort job code)
   *             %end;
   *
   * @param req CodeGen request.
   * @param isExceptionOutputTable Flag whether the code is generated.
   */
  public static void genAbortJob(CodegenRequest req, 
                                 boolean isExceptionOutputTable) {
    // This is the inline form of the abortJob macro body, with an ERROR line added before the
    // abort.
    if (isExceptionOutputTable) {
      req.addCommentLine(bundle.getString("ValidationUtil.AbortJob.comment.txt")).
        addSourceCode("%if (&m_abort eq 1) %then \n").
        addSourceCode("%do; \n").indent().
        addSourceCode("%makeReport; \n\n").
        genPercentPutStatement
          ((bundle.getString("ValidationUtil.Abort.comment.sasmacro")),"ERROR:").
        genAbortJob("8000").unIndent().
        addSourceCode("%end;\n\n");
    }
  }


  /**
   * setupErrorTable: This is done to set up the symbol table for later use.
   *              This is used to get the time-based table name if needed.
   *
   * @param req CodeGen request.
   * @param errorTable value of the Error Table option.
   * @param fixedValue true to resolve date, time or datetime macro
   *                   variables used in the table name.
   */
  public static void setupErrorTable(CodegenRequest req,
                                     String errorTable,
                                     boolean fixedValue) {
    // An empty name means there is no error table; a null name throws, since length() is called.
    if (errorTable.length() == 0) return;
    else if (fixedValue && errorTable.indexOf("&") >= 0) {
      // set up the date/time macro variable used in the table name
      req.addCommentLine(bundle.getString("ValidationUtil.ETLSource.comment.txt")).
        addSourceCode("data _null_;\n").indent();
      // &DATETIME is tested before &DATE because "&DATE" also matches inside "&DATETIME". Only one
      // variable is set, so a name holding both &DATE and &TIME gets only DATE. The colons are
      // swapped for underscores so the value fits in a table name; 13:45 from time5. becomes
      // 13_45.
      if (errorTable.toUpperCase().indexOf("&DATETIME") >= 0)
        req.addSourceCode
        ("call symput(\"DATETIME\", translate(put(&runTime, datetime13.), \"_\", \":\")); \n");
      else if (errorTable.toUpperCase().indexOf("&DATE") >= 0)
        req.addSourceCode("call symput(\"DATE\", put(datepart(&runTime), date7.)); \n");
      else if (errorTable.toUpperCase().indexOf("&TIME") >= 0)
        req.addSourceCode
        ("call symput(\"TIME\", translate(put(timepart(&runTime), time5.), \"_\", \":\")); \n");
      // A name with some other & reference still gets this data _null_ step, just with no call
      // symput.
      req.unIndent().addSourceCode("run; \n\n");
    }
  }


  /**
   * genExceptionHandling: Generate code for exception handling.
   *
   *              Output statement will be changed depending upon whether
   *              an Error Table was specified.
   *
   *              Reset Ending Code to generate the following:
   *
   *              if eof then 
   *              do; 
   *                call symput("m_excp", put(i_excp, 1.)); 
   *                call symput("m_abort", put(i_abort, 1.)); 
   *              end;
   *
   * @param req CodeGen request.
   * @param outputTable value of the File Name for "valid" rows.
   * @param errorTable value of the Error Table option.
   * @param isErrorTableSpecified:  flag as to whether Error Table was specified.
   * @param isAbortFlagSet:  flag as to whether Abort Flag will be set.
   */
  public static void genExceptionHandling(CodegenRequest req,
                                          String outputTable,
                                          String errorTable,
                                          boolean isErrorTableSpecified,
                                          boolean isAbortFlagSet) {
    // i_move from the surrounding data step sends a row to the error table instead of the output
    // table.
    if (isErrorTableSpecified) {
      req.addCommentLine(bundle.getString("ValidationUtil.MoveToError.comment.txt")).
        addSourceCode("if (i_move) then \n").indent().
        addSourceCode("output " + errorTable + ";\n").unIndent().
        addCommentLine
          (bundle.getString("ValidationUtil.MoveToOutput.comment.txt")).
        addSourceCode("else \n").indent().
        addSourceCode("output " + outputTable + ";\n\n").unIndent();
    }
    else
      req.addSourceCode("output " + outputTable + ";\n\n");

    // This relies on eof, i_excp and i_abort in the enclosing data step. put(..., 1.) writes a
    // single digit, and the macros test the flags with eq 1.
    req.addSourceCode("if eof then \n").addSourceCode("do; \n").indent().
      // set macro variables
      addCommentLine
         (bundle.getString("ValidationUtil.CreateFlags.comment.txt")).
      addSourceCode("call symput(\"m_excp\", put(i_excp, 1.));\n");
    // m_abort is only written when requested, and the abort code is what tests it.
    if (isAbortFlagSet)
      req.addSourceCode("call symput(\"m_abort\", put(i_abort, 1.));\n");
    req.unIndent().addSourceCode("end; \n");
  }


  /**
   * genMakeReportMacro:  This macro will only be generated if an
   *                    exception table is needed.
   *
   *                    Depending on the action options, code is generated
   *                    to email the report, save the report or save the
   *                    exception table.
   *
   * @param req CodeGen request.
   * @param metadataClass ClassifierMap.
   * @param cg DataTableCG generator.
   */
  public static void genMakeReportMacro(CodegenRequest req,
                                        ClassifierMap metadataClass,
                                        DataTableCG cg)
                  throws MdException {

    // Any NoReport action suppresses the whole macro.
    if (!needExceptionTable(metadataClass))
      return;

    // Only the first step's triggered events are read.
    TransformationStep step = 
      (TransformationStep)metadataClass.getSteps(false).get(0);
    AssociationList eventList = step.getTriggeredEvents();

    req.addCommentLine(bundle.getString("ValidationUtil.MakeReport.comment.txt")).
        addSourceCode("%macro makeReport; \n\n").indent();
    req.addSourceCode("%if (&m_excp eq 1) %then \n").
      addSourceCode("%do; \n").indent();

    // Events that exist but carry no report or save action produce no print at all.
    if (eventList.isEmpty())
      // event list empty - generate proc print with defaults
      genProcPrint(req, cg);

    // loop through Event list
    for (int i = 0; i < eventList.size(); i++) {
      Event event = (Event)eventList.get(i);

      if (!event.getPropertySets().isEmpty()) {
        PropertySet genSet = CodeConditionOptionsUtil.getActionsPropertySet(event, true);
        if (genSet != null) {
          AssociationList pl = genSet.getSetProperties();
          for (int j = 0; j < pl.size(); j++) {
            Property prop = (Property)pl.get(j);
            String actionOptionValue = prop.getDefaultValue();
            if (actionOptionValue.equals(ValidationUtil.EMAILREPORT) ||
                actionOptionValue.equals(ValidationUtil.SAVEREPORT) ||
                actionOptionValue.equals(ValidationUtil.SAVETABLE)) {

              // Nested property values are joined with ", "; values A and B give "A, B". For
              // SAVETABLE the joined value becomes the append base.
              StringBuffer toValues = new StringBuffer("");
              AssociationList actionProps = prop.getProperties();
              for (int p = 0; p < actionProps.size(); p++) {
                Property setProp = (Property)actionProps.get(p);
                toValues.append(setProp.getDefaultValue());
                if (p != actionProps.size() - 1)
                  toValues.append(", ");
              }
              if (actionOptionValue.equals(ValidationUtil.EMAILREPORT) ||
                  actionOptionValue.equals(ValidationUtil.SAVEREPORT)) {

                // generate filename statement
                if (actionOptionValue.equals(ValidationUtil.EMAILREPORT)) {
                  req.addCommentLine
                     (bundle.getString("ValidationUtil.EmailReport.comment.txt")).
                     addSourceCode("filename report email \"" +
                                   toValues.toString() + "\" subject= \"" +
                                   bundle.getString
                                     ("ValidationUtil.EmailSubject.txt") + "\"; \n\n");
                }
                else {
                  req.addCommentLine
                     (bundle.getString("ValidationUtil.SaveReport.comment.txt")).
                     addSourceCode("filename report \"" +
                                   toValues.toString() + "\"; \n\n");
                }

                // The listing goes to the report fileref and new replaces earlier content. The
                // plain printto and the fileref clear below restore normal output.
                req.addSourceCode("proc printto print = report new; \n").
                    addSourceCode("run; \n\n");

                genProcPrint(req, cg);

                req.addSourceCode("proc printto; \n").addSourceCode("run; \n\n").
                  addSourceCode("filename report; \n\n");
              }
              else if (actionOptionValue.equals(ValidationUtil.SAVETABLE)) {
                // generate code to save the Exception table
                req.addCommentLine
                   (bundle.getString("ValidationUtil.SaveTable.comment.txt")).
                  addSourceCode("data work.etls_Exceptions; \n").indent().
                  addSourceCode("attrib x_datetime " +
                                "format = datetime. label = \"" +
                                bundle.getString
                                  ("ValidationUtil.DateTimeLabel.txt") +
                                "\"; \n").
                  addSourceCode("x_datetime = datetime(); \n").
                  addSourceCode("set work.etls_Exceptions; \n").unIndent().
                  addSourceCode("run; \n\n").
                  addSourceCode("proc append base = " + toValues.toString() +"\n").
                  addSourceCode("            data = work.etls_Exceptions force; \n").
                  addSourceCode("run; \n");
              }
            }
            else
              req.addSourceCode("\n").
                addSourceCode(CodeConditionOptionsUtil.getActionMacroCall(prop));
          }
        }
      }
    }

    // These close the %do and the %macro opened at the top, in that order.
    req.unIndent().addSourceCode("%end; \n\n").unIndent().
      addSourceCode("%mend makeReport; \n\n");
  }


  /**
   * genProcPrint:  Generate Print statements.
   * @param req CodeGen request.
   * @param cg DataTableCG generator.
   */
  public static void genProcPrint(CodegenRequest req,
                                  DataTableCG cg)
                  throws MdException {
    // The date is turned off only for this report and turned back on after it. The sort rewrites
    // work.etls_Exceptions in x_row order.
    req.addSourceCode("options nodate; \n\n").
      addSourceCode("proc sort data = work.etls_Exceptions; \n").indent().
      addSourceCode("by x_row; \n").unIndent().
      addSourceCode("run; \n\n").
      addSourceCode("proc print data = work.etls_Exceptions noobs label; \n").
      indent().
      addSourceCode("title1 " +
                    "\"Exceptions Found in Table: " +
                    cg.getDataLocation(req, false, false) + "\"; \n").
      addSourceCode("title2 \"&SYSDATE\"; \n").unIndent().
      addSourceCode("run; \n\n").
      addSourceCode("options date; \n\n");
  }



  /**
   * genUpdateErrorTable: Generate code that adds the job run time to the
   *                    table and appends it to the Error Table.
   *
   * @param req CodeGen request.
   * @param tablename Name of the table to append, possibly with options.
   * @param errorTableName Name of the Error Table.
   */
  public static void genUpdateErrorTable(CodegenRequest req, 
                                         String tablename, 
                                         String errorTableName) {
    // With no error table name nothing is generated.
    if (errorTableName.length() == 0)
      return;
    // Data set options are stripped for the data step, so "work.err (keep=a)" becomes "work.err".
    // The append still uses the full name with options. A "(" at index 0 is not stripped.
    String resolvedName = tablename;
    int idx = tablename.indexOf("(");
    if (idx > 0) {
      resolvedName = tablename.substring(0, idx).trim();
    }
    req.addCommentLine
      (bundle.getString("ValidationUtil.AddRunTime.comment.txt")).
      addSourceCode("data " +  resolvedName + "; \n").indent().
      addSourceCode("set " +  resolvedName + "; \n").
      addSourceCode("format ETL_Error_JobRunTime datetime16.; \n").
      addSourceCode("ETL_Error_JobRunTime = &runTime; \n").unIndent().
      addSourceCode("run; \n\n").
      addCommentLine
         (bundle.getString("ValidationUtil.UpdateErrors.comment.txt")).
      addSourceCode("proc append base = " + errorTableName +"\n").
      addSourceCode("            data = " + tablename + " force; \n").
      addSourceCode("run; \n\n");
  }


  /**
   * genAutoExtract:  Generate setup code for Auto Extract option.  
   *
   * @param req CodeGen request.
   * @param metadata ClassifierMap.
   * @param mappedTableName Name of mapped output table.
   */
  public static void genAutoExtract(CodegenRequest req,
                                    ClassifierMap metadata,
                                    String mappedTableName)
                  throws MdException {
    // if Auto Extract option set, generate view to map columns
    if (AutoExtract.columnMapping(metadata, req, mappedTableName, "")) {
      // columnMapping returns true when it has built the work.mapped view. Its rows are copied
      // into the mapped table before the view is deleted.
      req.addSourceCode("data " + mappedTableName + "; \n").indent().
          addSourceCode("set work.mapped; \n").unIndent().
          addSourceCode("run; \n\n").
          genTableDelete("work.mapped", "VIEW");
    }
  }


  /**
   * genAutoExtract:  Generate setup code for Auto Extract option.  
   *
   * @param req CodeGen request.
   * @param metadata ClassifierMap.
   * @param mappedTableName Name of mapped output table.
   * @param keepColumns List of column to keep.
   * @param includeAll flag to indicate if all metadata columns should be included.
   */
  public static void genAutoExtract(CodegenRequest req,
                                    ClassifierMap metadata,
                                    String mappedTableName,
                                    List keepColumns,
                                    boolean includeAll)
                  throws MdException {
    // if Auto Extract option set, generate view to map columns
    if (AutoExtract.columnMapping(metadata, req, includeAll, 
                                  mappedTableName, "", keepColumns)) {
      req.addSourceCode("data " + mappedTableName + "; \n").indent().
          addSourceCode("set work.mapped; \n").unIndent().
          addSourceCode("run; \n\n").
          genTableDelete("work.mapped", "VIEW");
    }
  }



  /**
   * genRunTime:  Generate code to create Job start time.
   * @param req CodeGen request.
   */
  public static void genRunTime(CodegenRequest req) {
    // The runTime macro variable is read by setupErrorTable and genUpdateErrorTable, so this must
    // be generated before either.
    req.addCommentLine
          (bundle.getString("ValidationUtil.MakeRunTime.comment.txt")).
        genGetDateTime("runTime", "");
  }


  /**
   * needExceptionTable:  Determine if the Job should generate
   *                    an exception output table.
   * @param metadata ClassifierMap.
   * @return false if an action option is set to NoReport, otherwise true.
   */
  public static boolean needExceptionTable(ClassifierMap metadata)
                        throws MdException {
    // Only the first step's events are checked, the same step genMakeReportMacro reads.
    TransformationStep step = 
      (TransformationStep)metadata.getSteps(false).get(0);
    AssociationList eventList = step.getTriggeredEvents();
    if (eventList != null && eventList.size() > 0) {
      // loop through Event list
      for (int i = 0; i < eventList.size(); i++) {
        Event event = (Event)eventList.get(i);
        if (event.getPropertySets().size() > 0) {
          // check if Action Options are set to NoReport
          PropertySet genSet = CodeConditionOptionsUtil.getActionsPropertySet(event, true);
          if (genSet != null) {
            AssociationList pl = genSet.getSetProperties();
            for (int j = 0; j < pl.size(); j++) {
              Property prop = (Property)pl.get(j);
              String actionOptionValue = prop.getDefaultValue();
              // The match is exact and case-sensitive, and one NoReport in any event is enough.
              if (actionOptionValue.equals(ValidationUtil.NOREPORT))
                return false;
            }
          }
        }
      }
      // True when no NoReport was found, and also when there are no events at all.
      return true;
    }
    return true;
  }

}
