package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdModelUtil;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.TableLoaderOptions;
import com.ralnoro.workspace.TransformUtil;
import com.ralnoro.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 *    Base class for generating the code that loads a table inside a DBMS
 *    through PROC SQL. To create code for another DBMS add a new class
 *    that extends this base class.
 */
public class DBMSSTORE extends PhysicalTableCG {
    /**
     * Keyword added to the index creation statement for clustered indexes.
     */
    protected String clusterWord;
    /**
     * The DBMS engine nickname of the target library.
     */
    protected String m_Nick;
    /**
     * The ClassifierMap describing the load. This data
     * is needed to build the SAS code.
     */
    protected ClassifierMap m_classifierMap;
    /**
     * The TableLoaderOptions which are derived from the
     * <code>m_classifierMap</code>.
     */
    protected TableLoaderOptions m_TLO;
    /**
     * If an automatic column mapping occurred.
     */
    protected boolean m_mapFlag = false;
    /**
     * If passthru mode of processing should be used.
     */
    protected boolean m_passthru = true;

    /**
     * These are matched ignoring case against getUpdateType(); any other value generates no update
     * code.
     */
    private static final String IMPLICIT_UPDATE = "IMPLICIT";
    private static final String PASSTHRU_UPDATE =  "PASSTHRU";
    private static final String BY_UPDATE = "BY";
    private static final String KEY_UPDATE = "KEY";
    private static final String APPEND_OPTION = "APPEND";
    /**
     * This load-time column is used when the LoadTime option is blank.
     */
    private static final String DEFAULT_LOADTIME = "_LOADTM";

    /**
     * Class constructor
     */
    public DBMSSTORE()
    {
        // This is the default clustered-index keyword; subclasses replace it through
        // setClusterWord.
        setClusterWord("CLUSTER");
    }

    /**
     * Interface for all load classes. This routine is responsible for
     * building a load macro from create, append, drop, and create index
     * pieces of code.
     *
     * @param request
     * @param classifierMap The ClassifierMap to load
     * @throws MdException
     */
    public void load(CodegenRequest request, ClassifierMap classifierMap)
        throws MdException
    {
        //set the nick name and table field
        m_table = (PhysicalTable)getMetadataClass();
        m_classifierMap = classifierMap;
        setNickname(request);

        // Load options are read once per load() and shared by all generating methods through
        // m_TLO.
        m_TLO = new TableLoaderOptions(m_classifierMap);
        String ltname = m_TLO.getLoadType();
        boolean dropIndexes = m_TLO.getDropIndex();
        boolean truncate = m_TLO.getTruncate();

        request.addSourceCode("%global etls_tableExist;\n");
        request.addSourceCode("%global etls_numIndex;\n");
        request.addSourceCode("%global etls_lastTable;\n");
        // A value of -1 means not yet known. exist() overwrites etls_tableExist. etls_numIndex
        // stays -1 unless dropIndexes stores the number of indexes it found, and createIndexes
        // tests that.
        request.addSourceCode("%let etls_tableExist = -1; \n");
        request.addSourceCode("%let etls_numIndex = -1; \n");
        request.addSourceCode("%let etls_lastTable = &SYSLAST; \n\n");


        // only the Update, Append and Refresh load techniques are
        // supported by this DBMS driver.
        if (ltname.equalsIgnoreCase("Update") ||
            ltname.equalsIgnoreCase("Append") ||
            ltname.equalsIgnoreCase("Refresh"))
        {
            //do nothing
        }
        else
        {
            throw new CodegenException(DataTableCG.bundle.messageString(
                "DBMSSTORE.BadLoadTechnique.msg.txt", ltname));
        }

        //Generate the %macro-%mend block
        try { request.genAdditionalSystemOptions(m_classifierMap); }
        catch (Exception e) { }

        String text = DataTableCG.bundle.getString(
            "DBMSSTORE.DefineMacro.msg.txt");
        request.addSectionComment(text);
        request.addSourceCode("%macro etls_loader;\n\n").indent();


        // generate SYSOPT and SYSLAST based on how many input tables.
        AssociationList inTables =
            m_classifierMap.getClassifierSources();
        int numTables = inTables.size();
        boolean looping = m_TLO.stringToBoolean(
            m_TLO.getSpecificOptionValue(APPEND_OPTION));

        // Several sources are accepted only when the APPEND option is on; they are then
        // concatenated into one view below.
        if (numTables > 1 && !looping)
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.MultipleInputs.msg.txt"));
        }
        // SYSOPT stays empty for zero or several sources; only a single source carries table
        // options.
        String sysopt = "";
        if (numTables == 1)
        {
            DataTableCG cg = request.getSourceTableCG(m_classifierMap);
            sysopt = cg.getSourceTableOptions(false);
            // %nrquote keeps special characters in the options from being resolved when SYSOPT is
            // assigned.
            if (sysopt.length() > 0)
                request.addSourceCode("%let SYSOPT = %nrquote("
                    ).addSourceCode(sysopt).addSourceCode(");\n\n");
            else
                request.addSourceCode("%let SYSOPT = ;\n\n");
        }
        else
        {
            request.addSourceCode("%let SYSOPT = ;\n\n");
        }


        // Get LoadTime option values. Set constant using loadtime variable
        // or set the constant to a fixed name of _LOADTM
        String isCaseSensitive = request.getGlobalData("Case");
        String isSpecChar = request.getGlobalData("SpecChar");
        AssociationList columns = m_table.getColumns();
        boolean foundLoadTime = false;
        String ltName = m_TLO.getSpecificOptionValue("LoadTime");
        boolean ltGiven = true;
        // A blank LoadTime falls back to _LOADTM. ltGiven then stays false, so a target without
        // that column is not an error and no load time is stamped.
        if (ltName.trim().equals(""))
        {
            ltName = DEFAULT_LOADTIME;
            ltGiven = false;
        }

        // check to see if column name is valid
        for(int i=0; i<columns.size(); i++)
        {
            Column column = (Column)columns.get(i);
            String columnName = column.getSASColumnName();

            if ((isCaseSensitive.equals("Y") &&
                    columnName.equals(ltName)) ||
                (! isCaseSensitive.equals("Y") &&
                    columnName.equalsIgnoreCase (ltName)))
            {
                String ltType = column.getSASColumnType();
                // The column receives a SAS datetime read with the DATETIME20. informat, so only a
                // numeric ("N") column can hold it.
                if (!ltType.equalsIgnoreCase("N"))
                {
                    throw new CodegenException(DataTableCG.bundle.messageString(
                        "DBMSSTORE.InvalidColumnType.msg.txt", ltName));
                }
                foundLoadTime = true;
                break;
            }
        }
        if (!foundLoadTime && ltGiven)
        {
            throw new CodegenException(DataTableCG.bundle.messageString(
                "DBMSSTORE.InvalidColumnName.msg.txt", ltName));
        }


        // Must do this operation if there is a source table and
        // added loadtime column to simplify later steps or
        // if looping.
        if (numTables > 0 && foundLoadTime ||
            (numTables > 1 && looping))
        {
            if (foundLoadTime)
            {
                text = DataTableCG.bundle.getString(
                    "DBMSSTORE.SetLoadTime.msg.txt");
                request.addSectionComment(text);
            }

            //create a work table using a view that appends
            //the input table with a new loadTime column.
            String work = TransformUtil.createWorkTableName();

            // Any leftover object with the generated name is removed so that the view can be
            // created.
            request.genTableDelete(work);
            request.addSourceCode("data work.").addSourceCode(work
                ).addSourceCode(" / view=work.").addSourceCode(work
                ).addSourceCode(";\n").indent();

            request.addSourceCode("set ");

            //use input table in SYSLAST
            if (numTables == 1)
            {
                // The source options in &SYSOPT are applied here while reading, which is why
                // SYSOPT is cleared once the view is built.
                request.addSourceCode("&SYSLAST (&SYSOPT)");
            }
            else if (looping)
            {
                //loop over input tables creating multiple sources
                for (int i = 0; i < numTables; i++)
                {
                    //get reference to input table
                    PhysicalTable source =
                        (PhysicalTable)inTables.get(i);
                    PhysicalTableCG cg = (PhysicalTableCG)
                        CodeGenUtil.getCodeGenClass(source);
                    String datatable = cg.getDataLocation(request);
                    request.addSourceCode(datatable).addSourceCode(
                        "\n    ");
                }
            }
            request.addSourceCode(";\n");

            if (foundLoadTime)
            {
                //apply loadTime, always blowaway existing value.
                //IMPORTANT: these columns are in the source table
                //so must check default case.
                if (isCaseSensitive.equals("Y") || isSpecChar.equals("Y"))
                    ltName = DBMSNamesUtil.getQuotedString(ltName, false);
                // This overwrites any value the source already had in that column.
                request.addSourceCode("\n"
                    ).addSourceCode(ltName
                    ).addSourceCode(
                    " = input(\"&SYSDATE9 &SYSTIME\",DATETIME20.);\n\n");

                //first obs, place note in log what LoadTime is used
                request.addSourceCode("if _n_ eq 1 then \n"
                    ).indent().addSourceCode(
                    "put 'NOTE: ").addSourceCode(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.LoadtimeNote.msg.txt")
                    ).addSourceCode(" ' "
                    ).addSourceCode(ltName
                    ).addSourceCode(" datetime20.;\n").unIndent();
            }

            // From here on, SYSLAST and etls_lastTable point at the view, so every later step
            // reads the stamped or concatenated rows.
            request.unIndent().addSourceCode("run;\n\n"
                ).genRCSetCall("&syserr").addSourceCode(
                "%let SYSLAST = work.").addSourceCode(work
                ).addSourceCode(";\n").addSourceCode(
                "%let etls_lastTable = &SYSLAST; \n");
            //clear SYSOPT cause it has already been applied.
            if (sysopt.length() > 0)
                request.addSourceCode("%let SYSOPT = ;\n\n");
            else
                request.addSourceCode("\n");
        }

        //check if the table exists
        exist(request);


        // For Update, indexes are built before the rows are written. The KEY technique needs this,
        // because MODIFY KEY= reads through the named index.
        if (ltname.equalsIgnoreCase("Update"))
        {
            create(request);
            genCodeConditionCheck(request, "Condition5");
            columnMapping(request);
            createIndexes(request);
            update(request);
            genCodeConditionCheck(request, "Condition4");
        }
        else
        {
            // An Append that keeps its indexes needs no work on an existing table, so the whole
            // table-exists block is skipped.
            if (ltname.equalsIgnoreCase("Append") && !dropIndexes)
            {
                //if append and not drop indexes nothing has to be
                //done to an existing table
            }
            else
            {
                request.addSourceCode(
                    "%if (&etls_tableExist gt 0) %then \n"
                    ).addSourceCode("%do;  "
                    ).addCommentLine(
                        DataTableCG.bundle.getString(
                        "DBMSSTORE.TableExists.msg.txt")
                    ).addSourceCode("\n").indent();

                // This equals dropIndexes && (not Refresh || truncate). Append with dropIndexes,
                // or Refresh by truncation, removes indexes first. Refresh by dropping the table
                // loses them with the table.
                if ((dropIndexes && !ltname.equalsIgnoreCase("Refresh")) ||
                    (dropIndexes && truncate))
                {
                    // drop indexes if append and dropindex is true
                    // drop indexes on refresh only when truncating
                    dropIndexes(request);
                }

                if (ltname.equalsIgnoreCase("Refresh"))
                {
                    if (truncate)
                    {
                        truncate(request);
                        genCodeConditionCheck(request, "Condition8");
                    }
                    else
                    {
                        drop(request);
                        genCodeConditionCheck(request, "Condition6");
                    }

                }

                request.unIndent().addSourceCode("%end;  "
                    ).addCommentLine(
                        DataTableCG.bundle.getString(
                        "DBMSSTORE.TableExists.msg.txt")
                    ).addSourceCode("\n");
            }
            // create() is emitted for every technique. Its generated %if only fires when
            // etls_tableExist is 0, meaning the table was absent or was just dropped.
            create(request);
            genCodeConditionCheck(request, "Condition5");
            columnMapping(request);
            append(request);
            genCodeConditionCheck(request, "Condition4");
            // Append and Refresh build the indexes only after the rows are loaded.
            createIndexes(request);
        }

        // drop the column mapped view
        if (m_mapFlag)
            request.genTableDelete("work.mapped");

        // The macro is defined and invoked at once; the %if and %do logic emitted above is only
        // valid inside a macro.
        request.unIndent().addSourceCode("%mend etls_loader;\n"
            ).addSourceCode("%etls_loader;\n\n");
        // Conditions 1 to 3 are checked after the loader macro has run, outside of it.
        genCodeConditionCheck(request, "Condition1");
        genCodeConditionCheck(request, "Condition2");
        genCodeConditionCheck(request, "Condition3");

    }

    /**
     * Generate code to append the source rows to the physical table.
     * @param request
     * @throws MdException
     */
    public void append(CodegenRequest request) throws MdException
    {
        request.addSectionComment(DataTableCG.bundle.getString(
            "DBMSSTORE.Append.msg.txt")
            ).genPercentPutStatement(DataTableCG.bundle.getString(
            "DBMSSTORE.Append.note.sasmacro")).addSourceCode("\n");

        String dataTable = getDataLocation(request);
        // getDSOptions builds a new buffer on every call, so wrapping it here affects no other
        // caller.
        StringBuffer outopts = getDSOptions();
        // Parentheses are added only when options exist; for example "compress=yes" becomes "
        // (compress=yes)".
        if (outopts.length() > 0)
        {
            outopts.insert(0," (");
            outopts.append(")");
        }

        request.genJobStatusUpdateBefore(m_table);

        // FORCE lets PROC APPEND run even when source and base columns differ.
        request.addSourceCode("proc append base = "
            ).addSourceCode(dataTable).addSourceCode(outopts.toString(
            )).addSourceCode(" \n").addSourceCode("            data = "
            + "&etls_lastTable (&SYSOPT) force; \n").addSourceCode(
            "run; \n\n").genRCSetCall("&syserr");

        request.genJobStatusUpdateAfter(m_table);
    }

    /**
     * Generate code to create an physical table inside a DBMS.
     * @param request
     * @throws MdException
     */
    public void create(CodegenRequest request) throws MdException
    {
        request.addSectionComment(DataTableCG.bundle.getString(
            "DBMSSTORE.Create.msg.txt"));

        request.addSourceCode("%if (&etls_tableExist eq 0) %then \n"
            ).addSourceCode("%do;  "
            ).addCommentLine(
                DataTableCG.bundle.getString(
                "DBMSSTORE.TableDoesNotExist.msg.txt")
            ).addSourceCode("\n").indent().genPercentPutStatement(
            DataTableCG.bundle.getString(
            "DBMSSTORE.Create.note.sasmacro")
            ).addSourceCode("\n");

        //table options
        StringBuffer outopts = new StringBuffer();
        String label = getDataTableLabel();
        if (label.length() > 0)
        {
            // Single quotes are doubled so the label stays inside the quoted SAS literal; for
            // example it's becomes it''s.
            label = label.replaceAll("'","''");
            outopts.append("label = '").append(label).append("' \n         ");

        }
        outopts.append(getDSOptions());
        String dbnull = getDBNULL(request);
        // getDBNULL returns either an empty string or a complete "dbnull = (...)" clause, so this
        // test means any clause at all.
        if (dbnull.length() > 1)
        {
            if (outopts.length() > 0)
                outopts.append("\n         ");
            outopts.append(dbnull);
        }
        String opts = "";
        if (outopts.length() > 0)
        {
            // For example, a label x and "dbnull = (A = YES)" become a new line followed by
            // "(label = 'x' ... dbnull = (A = YES))".
            opts = "\n        (" + (outopts.toString()).trim() + ")";
        }

        // Run the create
        request.addSourceCode("data ").addSourceCode(getDataLocation(request
            )).addSourceCode(opts).addSourceCode(";\n").indent();
        // The DATA step only declares columns. The STOP that follows ends it before any row is
        // written, leaving an empty table with these attributes.
        genscols(request);

        // Create empty table
        request.addSourceCode("stop;\n").unIndent().addSourceCode(
            "run;\n\n").genRCSetCall("&syserr"
            ).unIndent().addSourceCode("%end;  "
            ).addCommentLine(
                DataTableCG.bundle.getString(
                "DBMSSTORE.TableDoesNotExist.msg.txt")
            ).addSourceCode("\n");
    }

    /**
     * Get the DBNULL table option for all nullable columns.
     * @param request
     * @return The DBNULL option, or an empty string if no column is nullable
     * @throws MdException
     */
    public String getDBNULL(CodegenRequest request) throws MdException
    {

        String dbnull = "";
        StringBuffer lst = new StringBuffer("");
        boolean token = false;
        AssociationList sCols = m_table.getColumns();
        // Nullable columns A and C give "dbnull = (A = YES", a new line, then "C = YES)".
        lst.append("dbnull = (");
        for(int i=0; i<sCols.size(); i++)
        {
            Column column = (Column)sCols.get(i);
            if (column.getIsNullable() > 0)
            {
                ColumnCG cgcol =
                    (ColumnCG)CodeGenUtil.getCodeGenClass(column);
                if (token)
                {
                    lst.append("\n                   ");
                }
                lst.append(cgcol.getColumnName(request)).append(" = YES");
                token = true;
            }
        }
        // With no nullable column the prefix is discarded and an empty string is returned.
        if (token)
        {
            dbnull = lst.append(")").toString();
        }
        return dbnull;
    }

    /**
     * Generate code to update an physical table inside a DBMS.
     * This update works by matching keys and replacing the non-key
     * column values if a match is found. If no match is found then a
     * new row is inserted.
     * @param request
     * @throws MdException
     */
    public void update(CodegenRequest request)
        throws MdException
    {

        request.addSectionComment(DataTableCG.bundle.getString(
            "DBMSSTORE.Update.msg.txt")
            ).genPercentPutStatement(DataTableCG.bundle.getString(
            "DBMSSTORE.Update.note.sasmacro"));
        request.addSourceCode("\n");

        //table options
        String dataTable = getDataLocation(request);
        StringBuffer outopts = getDSOptions();
        if (outopts.length() > 0)
        {
            outopts.insert(0," (");
            outopts.append(")");
        }

        AssociationList columns = m_table.getColumns();
        if (columns.size() <= 0)
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.NoColumnsDefined.msg.txt"));
        }

        String uptype = m_TLO.getUpdateType();

        if (uptype.equalsIgnoreCase(IMPLICIT_UPDATE))
        {
            String sp21 = "                    ";
            String sp5 = sp21 + "     ";

            // Form the matching expression that will insert, updates, or
            // deletes rows from BASE table. The names of keys and non keys
            // will be the stripped name.
            StringBuffer matchKey = new StringBuffer(sp21 + "where");
            StringBuffer matchKeyT = new StringBuffer("where");
            StringBuffer matchKeyU = new StringBuffer("set");
            String whereit;

            // Keys hold SAS column names and are looked up with an exact indexOf, so a key that
            // differs in case matches no column.
            List keys = m_TLO.getKeyList();
            if (keys.size() <= 0)
            {
                throw new CodegenException(DataTableCG.bundle.getString(
                    "DBMSSTORE.NoKeysSelected.msg.txt"));
            }

            List nonkeys = new ArrayList();
            List keyByk = new ArrayList();
            whereit = request.makeColumnList(columns, false,
                "    ", false, ",", "");

            //form keyByk, and nonkeys lists
            for(int i=0; i<columns.size(); i++)
            {

                Column column = (Column)columns.get(i);
                ColumnCG cgcol =
                    (ColumnCG)CodeGenUtil.getCodeGenClass(column);
                String colnam = cgcol.getColumnName(request, false);

                int index = keys.indexOf(column.getSASColumnName());
                if (index < 0)
                {
                    nonkeys.add(colnam);
                }
                else
                {
                    keyByk.add(colnam);
                }
            }//for columns


            //form matchKey
            if (keyByk.size() <= 0)
            {
                // This is reached when none of the key names matches a column of the table.
                throw new CodegenException(DataTableCG.bundle.getString(
                    "DBMSSTORE.NoKeysSelected.msg.txt"));
            }
            // Keys K1 and K2 give "where m.K1=t.K1 and m.K2=t.K2". The leading blanks indent it
            // inside the nested selects.
            for (int i=0; i<keyByk.size(); i++)
            {
                String key = (String)keyByk.get(i);
                if (i > 0)
                    matchKey.append(" and \n").append(sp5);
                matchKey.append(" m.").append(
                    key).append("=t.").append(key);
            }
            // Only target rows that have a matching source row are updated.
            matchKeyT.append(" exists (select * from &etls_lastTable as t \n"
                ).append(matchKey.toString()).append(")");

            //form matchKeyU
            for (int i=0; i<nonkeys.size(); i++)
            {
                // For nonkey V and key K this gives "V = (select V from &etls_lastTable as t where
                // m.K=t.K)".
                String key = (String)nonkeys.get(i);
                if (i > 0)
                    matchKeyU.append(",\n      ");
                matchKeyU.append(" ").append(
                    key).append(" = (select ").append(key
                    ).append(" from &etls_lastTable as t \n").append(
                    matchKey.toString()).append(")");
            }

            // Existing rows are updated first, then source rows without a match are staged in
            // newRecords and inserted. The update only changes nonkey columns, so the set of
            // matching rows is the same either way.
            request.addSourceCode("proc sql; \n\n"
                ).indent().addCommentLine(
                DataTableCG.bundle.getString(
                "DBMSSTORE.UpdateRecords.msg.txt")
                ).addSourceCode("update "
                ).addSourceCode(dataTable
                ).addSourceCode(outopts.toString()
                ).addSourceCode(" as m\n").indent(
                ).addSourceCode(matchKeyU.toString(
                )).addSourceCode("\n").indent().addSourceCode(matchKeyT
                ).addSourceCode("\n").unIndent().unIndent().addSourceCode(
                ";\n\n").addCommentLine(
                DataTableCG.bundle.getString(
                "DBMSSTORE.CreateTempTable.msg.txt")
                ).addSourceCode("create table newRecords as \n"
                ).indent().addSourceCode("select * \n").indent(
                ).addSourceCode("from &etls_lastTable as t \n"
                ).indent().addSourceCode("where not exists \n"
                ).addSourceCode("   (select * from ").addSourceCode(
                dataTable).addSourceCode(outopts.toString()
                ).addSourceCode(" as m \n").addSourceCode(
                matchKey.toString()).addSourceCode(")\n").unIndent(
                ).unIndent().unIndent().addSourceCode("; \n\n"
                ).addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.InsertRecords.msg.txt")
                ).addSourceCode("insert into "
                ).addSourceCode(dataTable
                ).addSourceCode(outopts.toString()
                ).addSourceCode(" \n").addSourceCode("   (").addSourceCode(
                whereit).addSourceCode(")\n").indent().addSourceCode(
                "select \n").addSourceCode(request.getDefaultIndent(
                )).addSourceCode(" ").addSourceCode(whereit).addSourceCode(
                "\n").indent().addSourceCode(
                "from newRecords \n").unIndent().unIndent().addSourceCode(
                "; \n\n").addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.DeleteTempTable.msg.txt")
                ).addSourceCode("drop table newRecords; \n\n"
                ).unIndent().addSourceCode("quit;\n\n"
                ).genRCSetCall("&sqlrc");
        }

        else if (uptype.equalsIgnoreCase(PASSTHRU_UPDATE))
        {
            // This is the name the DBMS sees; dataTable is the SAS library form of the same table.
            String table = getDataLocation(request, true, true);
            String lib1 = PhysicalTableCG.getLibref(dataTable);
            String lib2 = PhysicalTableCG.getLibref(table);

            String work = TransformUtil.createWorkTableName();
            // qwork names the staging table inside the DBMS, qualified like the target. lib1
            // reaches the same table through the SAS library.
            String qwork = work;
            if (!lib2.equals(""))
                qwork = lib2 + "." + qwork;

            StringBuffer matchKey = new StringBuffer("      where");
            StringBuffer matchKeyU = new StringBuffer("");
            String whereit;

            List keys = m_TLO.getKeyList();
            if (keys.size() <= 0)
            {
                throw new CodegenException(DataTableCG.bundle.getString(
                    "DBMSSTORE.NoKeysSelected.msg.txt"));
            }

            List nonkeys = new ArrayList();
            List keyByk = new ArrayList();
            whereit = request.makeColumnList(columns, false,
                "      ", m_passthru, ",", "");

            //form keyByk, and nonkeys lists
            for(int i=0; i<columns.size(); i++)
            {

                Column column = (Column)columns.get(i);
                ColumnCG cgcol =
                    (ColumnCG)CodeGenUtil.getCodeGenClass(column);
                String colnam = cgcol.getColumnName(request, false);

                int index = keys.indexOf(column.getSASColumnName());
                if (index < 0)
                {
                    nonkeys.add(colnam);
                }
                else
                {
                    keyByk.add(colnam);
                }
            }//for columns


            //form matchKey
            if (keyByk.size() <= 0)
            {
                throw new CodegenException(DataTableCG.bundle.getString(
                    "DBMSSTORE.NoKeysSelected.msg.txt"));
            }
            for (int i=0; i<keyByk.size(); i++)
            {
                String key = (String)keyByk.get(i);
                if (i > 0)
                    matchKey.append(" and \n           ");
                // With key K and staging table W this gives "where m.K = W.K", joined with "and"
                // for further keys.
                matchKey.append(" m.").append(
                    key).append(" = ").append(work).append(".").append(
                    key);

            }

            //form matchKeyU
            for (int i=0; i<nonkeys.size(); i++)
            {
                String key = (String)nonkeys.get(i);
                if (i > 0)
                    matchKeyU.append(",\n          ");
                matchKeyU.append(" ").append(
                    key).append(" = ").append(work).append(".").append(key);
            }

            request.addSourceCode("proc sql; \n\n"
                ).indent();

            genConnect(request);
            // Source rows are copied into the DBMS with bulkload=YES so that the statements inside
            // the execute block work only on DBMS tables.
            request.addSourceCode("\n").addCommentLine(
                DataTableCG.bundle.getString(
                "DBMSSTORE.CreateTempTable2.msg.txt")
                ).addSourceCode("create table ").addSourceCode(lib1
                ).addSourceCode(".").addSourceCode(work
                ).addSourceCode(" (bulkload=YES) as \n"
                ).indent().addSourceCode("select * from &etls_lastTable \n"
                ).unIndent().addSourceCode("  ; \n\n"
                ).addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.UpdateRecords.msg.txt")
                );

            genExecuteBegin(request, "");
            // Matched rows are updated first and then deleted from the staging table, so the
            // insert that follows only adds new rows. These three statements must stay in this
            // order.
            request.addSourceCode("update ").addSourceCode(table
                ).addSourceCode(outopts.toString(
                )).addSourceCode(" as m \n"
                ).indent().addSourceCode("set").addSourceCode(
                matchKeyU.toString()).addSourceCode("\n").addSourceCode(
                matchKey.toString()).addSourceCode("\n").unIndent(
                ).addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.DeleteRows.msg.txt")
                ).addSourceCode("delete from ").addSourceCode(qwork
                ).addSourceCode("\n      where exists (select * from ").addSourceCode(table
                ).addSourceCode(" as m \n").addSourceCode(matchKey.toString(
                )).addSourceCode(")\n").unIndent().addCommentLine(
                DataTableCG.bundle.getString(
                "DBMSSTORE.InsertRecords.msg.txt")
                ).addSourceCode("insert into ").addSourceCode(table
                ).addSourceCode(outopts.toString(
                )).addSourceCode(" \n").addSourceCode("   (").addSourceCode(
                whereit).addSourceCode(")\n").indent().addSourceCode(
                "select \n").indent().addSourceCode(whereit
                ).addSourceCode(" \n").unIndent().addSourceCode("from "
                ).addSourceCode(qwork).addSourceCode(
                " \n\n").unIndent().addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.DeleteTempTable.msg.txt")
                ).addSourceCode("drop table ").addSourceCode(qwork
                ).addSourceCode(" \n");

            genExecuteEnd(request, "  ");
            genExecuteCommit(request, "  ");
            genDisconnect(request);
            request.addSourceCode("\n").unIndent().addSourceCode(
                "quit; \n\n").genRCSetCall("&sqlrc");
        }
        else if (uptype.equalsIgnoreCase(BY_UPDATE))
        {
            // NOMISSINGCHECK lets missing source values overwrite target values; by default MODIFY
            // keeps the target value.
            boolean noMissingCheck = m_TLO.getNoMissingCheck();
            String sp = "";
            if (noMissingCheck)
                sp = "updatemode = nomissingcheck \n";

            List keys = m_TLO.getKeyList();
            if (keys.size() <= 0)
            {
                throw new CodegenException(DataTableCG.bundle.getString(
                    "DBMSSTORE.NoKeysSelected.msg.txt"));
            }
            String bykeys =
                request.makeColumnList(keys, "   ");

            // The MODIFY step runs with REREAD_EXPOSURE=YES on the library. If the libname is
            // switched here, genLibname restores it after the step.
            boolean reread = genRereadExposure(request);

            request.addSourceCode(
                "data ").addSourceCode(dataTable
                ).addSourceCode(outopts.toString()
                ).addSourceCode("; \n\n"
                ).indent().addSourceCode(
                "modify ").addSourceCode(dataTable
                ).addSourceCode("\n").addSourceCode(
                    "       &etls_lastTable");
            if (sp.length() > 0)
                request.addSourceCode("\n       " + sp);
            // _DSENMR (no match) outputs a new row and _SOK replaces the existing one. Resetting
            // _iorc_ and _error_ keeps unmatched rows from being reported as errors.
            request.addSourceCode("; \n\n").addSourceCode(
                "by ").addSourceCode(bykeys
                ).addSourceCode(";\n\n").addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.RecordDoesNotExist.msg.txt")
                ).addSourceCode("if %sysrc(_DSENMR) eq _iorc_ then \n"
                ).indent().addSourceCode("output; \n\n").unIndent().addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.RecordExists.msg.txt")
                ).addSourceCode("else if %sysrc(_SOK) eq _iorc_ then \n"
                ).indent().addSourceCode("replace; \n\n").unIndent(
                ).addSourceCode("_iorc_ = 0; \n").addSourceCode("_error_ = 0; \n\n"
                ).unIndent().addSourceCode("run; \n\n").genRCSetCall("&syserr");

            genLibname(request, reread);
        }
        else if (uptype.equalsIgnoreCase(KEY_UPDATE))
        {
            String indexname = DBMSNamesUtil.getQuotedString(
                m_TLO.getIndex(), m_table);
            List indexes = m_table.getIndexes();
            // This fails when the index name is blank or the table has no indexes at all.
            if (indexname == null || indexname.length() == 0 ||
                indexes.size() <= 0)
            {
                throw new CodegenException(DataTableCG.bundle.getString(
                    "DBMSSTORE.NoIndexSelected.msg.txt"));
            }

            List keys = new ArrayList();
            for(int i=0; i<indexes.size(); i++)
            {
                //get columns and make string
                Index index = (Index)indexes.get(i);

                String name = index.getName();
                // The index is matched by name, ignoring case. If no index matches, keys stays
                // empty and every column is treated as a nonkey.
                if (name.equalsIgnoreCase(m_TLO.getIndex()))
                {
                    AssociationList icolumns = index.getColumns();
                    for(int j=0; j<icolumns.size(); j++)
                    {
                        Column column = (Column)icolumns.get(j);
                        keys.add(column.getSASColumnName());
                    }
                    break;
                }
            }

            String uniq = "";
            // " / unique" makes the KEY= lookup treat the index as unique.
            if (m_TLO.getUnique())
            {
                uniq = " / unique";
            }

            // Form the matching expression that will insert, updates, or
            // deletes rows from BASE table. The names of keys and non keys
            // will be the stripped name.
            StringBuffer matchKeyU = new StringBuffer("(rename=(");
            // Nonkey columns are renamed on read so that MODIFY, when it fetches the master row,
            // does not overwrite the source values. The assignments in setT copy them back. For
            // example, nonkeys A and B give "(rename=(A = etls_temp0 B = etls_temp1))" and "A =
            // etls_temp0; B = etls_temp1;".
            StringBuffer setT = new StringBuffer("");
            int cnt = 0;

            for(int i=0; i<columns.size(); i++)
            {
                Column column = (Column)columns.get(i);

                int index = keys.indexOf(column.getSASColumnName());
                if (index < 0)
                {
                    ColumnCG cgcol =
                        (ColumnCG)CodeGenUtil.getCodeGenClass(column);
                    String colnam = cgcol.getColumnName(request, false);
                    String tempnam = "etls_temp" + String.valueOf(cnt);
                    if (cnt > 0)
                        matchKeyU.append("\n          ");
                    matchKeyU.append(colnam).append(
                        " = ").append(tempnam);
                    setT.append(colnam
                        ).append(" = ").append(tempnam).append(";\n");
                    cnt++;
                }
            }

            matchKeyU.append("))");
            boolean reread = genRereadExposure(request);


            // The four accepted return codes cover both the matched and the unmatched case. On
            // _SOK the row is replaced; otherwise it is output as a new row.
            request.addSourceCode(
                "data ").addSourceCode(dataTable
                ).addSourceCode(outopts.toString(
                )).addSourceCode("; \n\n"
                ).indent().addSourceCode(
                "set &etls_lastTable \n").indent().indent(
                ).addSourceCode(
                " ").addSourceCode(matchKeyU.toString(
                )).addSourceCode("\n").unIndent().unIndent(
                ).addSourceCode("; \n\n").addSourceCode(
                    "modify ").addSourceCode(dataTable).addSourceCode(
                    outopts.toString()).addSourceCode("\n").addSourceCode(
                    "       key = ").addSourceCode(indexname
                ).addSourceCode(uniq).addSourceCode(";\n\n"
                ).addSourceCode(
                "if %sysrc(_DSENMR) eq _iorc_ or \n"
                ).addSourceCode("   %sysrc(_DSENOM) eq _iorc_ or \n"
                ).addSourceCode("   %sysrc(_DSEMTR) eq _iorc_ or \n"
                ).addSourceCode("   %sysrc(_SOK) eq _iorc_ then \n"
                ).addSourceCode("do; \n").indent().addSourceCode(
                setT.toString()).addSourceCode("\n").addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.RecordExists.msg.txt")
                ).addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n"
                ).indent().addSourceCode("replace; \n\n"
                ).unIndent().addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.RecordDoesNotExist.msg.txt")
                ).addSourceCode("else \n").indent().addSourceCode("output; \n"
                ).unIndent().unIndent().addSourceCode("end; \n\n"
                ).addSourceCode("_iorc_ = 0; \n").addSourceCode("_error_ = 0; \n\n"
                ).unIndent().addSourceCode("run; \n\n").genRCSetCall("&syserr");

            genLibname(request, reread);
        }
    }

    /**
     * Check the libname statement of the target library for the
     * REREAD_EXPOSURE=YES option. If it is missing, generate a libname
     * statement that adds it.
     * @param request
     * @return true if a libname statement was generated
     * @throws MdException
     */
    public boolean genRereadExposure(CodegenRequest request)
        throws MdException
    {
        //generate libname
        SASLibrary library = getBestDeployment(request).getLibrary();
        boolean encode = Workspace.getWorkspace().getAppDefaultsFile(
            ).getPropertyBoolean( "Workspace.EncodePasswords", true );

        String accname = MdModelUtil.accessPath(library, encode);
        // Uppercasing and removing blanks lets "reread_exposure = yes" count as already present.
        String test = accname.toUpperCase().replaceAll(" ","");
        if (test.indexOf("REREAD_EXPOSURE=YES") < 0)
        {
            request.addCommentLine(DataTableCG.bundle.getString(
                    "DBMSSTORE.UpdateModifyWarning.msg.txt")
            );
            // The option is inserted before every semicolon in the access path.
            String options = accname.replaceAll(";", " REREAD_EXPOSURE=YES;");
            request.addSourceCode(options).addSourceCode("\n");
            // Returning true tells the caller to restore the original libname with genLibname
            // after the MODIFY step.
            return true;
        }
        return false;
    }

    /**
     * Regenerate the original libname statement of the target library
     * after a libname statement with REREAD_EXPOSURE=YES was generated.
     * @param request
     * @param reread true if the libname statement was changed
     * @throws MdException
     */
    public void genLibname(CodegenRequest request, boolean reread)
        throws MdException
    {
        if (reread)
        {
            //generate libname
            SASLibrary library = getBestDeployment(request).getLibrary();
            boolean encode = Workspace.getWorkspace().getAppDefaultsFile(
                ).getPropertyBoolean( "Workspace.EncodePasswords", true );

            String accname = MdModelUtil.accessPath(library, encode);
            request.addSourceCode(accname).addSourceCode("\n");
        }
    }

    /**
     * Generate code to get number of rows in the datatable and
     * store it in the macro variable named startPos.
     * This macro code assumes startPos is a global macro variable.
     * @param request The output destination for code.
     * @param qual The DataTable qualified name to count the rows of.
     * @param startPos The macro variable in which to store the
     *            number of rows.
     */
    public void genGetNumRows(CodegenRequest request, String qual,
        String startPos)
    {

        //initialize startPos
        request.addSourceCode("%let ").addSourceCode(startPos
            ).addSourceCode(" = 0;\n");

        // Use to attempt get rows from external database
        request.addSourceCode("proc sql noprint;\n");
        request.indent();
        request.addSourceCode("select count(*)"
            + " into :").addSourceCode(startPos
            ).addSourceCode(" from ").addSourceCode(qual
            ).addSourceCode(";\n");
        request.unIndent();
        request.addSourceCode("quit;\n");
    }

    /**
     * Generate code to delete all rows of a physical table inside a DBMS.
     * @param request
     * @throws MdException
     */
    public void truncate(CodegenRequest request) throws MdException
    {
        request.addSectionComment(
            DataTableCG.bundle.getString("DBMSSTORE.Truncate.msg.txt")
            ).genPercentPutStatement(DataTableCG.bundle.getString(
            "DBMSSTORE.Truncate.note.sasmacro"));

        request.addSourceCode("\n").addSourceCode("proc sql;\n"
            ).indent();

        genConnect(request);
        request.addSourceCode("reset noprint; \n\n");

        // Rows are deleted inside the DBMS; unlike drop(), the table and its definition remain.
        genExecuteBegin(request, "");
        genDeleteAll(request);
        genExecuteEnd(request, "");
        genExecuteCommit(request, "");

        genDisconnect(request);
        request.addSourceCode("\n").unIndent().addSourceCode(
            "quit; \n\n").genRCSetCall("&sqlrc");

    }

    /**
     * Map source columns to target columns.
     * @param request The output destination for code.
     */
    public void columnMapping(CodegenRequest request) throws MdException
    {

        m_mapFlag = AutoExtract.columnMapping(m_classifierMap,
            request, "&etls_lastTable", "(&SYSOPT)", true);
        if (m_mapFlag)
        {
            // When a mapping step was generated, its output is the new SYSLAST. SYSOPT was already
            // passed to that step, so it is cleared to avoid applying it twice.
            request.addSourceCode(
                "%let etls_lastTable = &SYSLAST; \n");
            request.addSourceCode("%let SYSOPT = ; \n\n");
        }
    }

    /**
     * Generate code to create indexes on an physical table
     * that has already been created.
     * @param request
     * @throws MdException
     */
    public void createIndexes(CodegenRequest request)
        throws MdException
    {
        //now create any new indexes on the table
        AssociationList indexes = m_table.getIndexes();

        if (indexes.size() > 0)
        {
            request.addSourceCode("\n");

            request.addSectionComment(
                DataTableCG.bundle.getString(
                "DBMSSTORE.CreateIndex.msg.txt")
                );

            // Indexes are built only when this run created the table (etls_tableExist is 0) or
            // dropIndexes stored a count in etls_numIndex. An existing table whose indexes were
            // kept is left alone.
            request.addSourceCode("%if ((&etls_tableExist eq 0) or \n"
                ).addSourceCode("     (&etls_numIndex ne -1)) %then \n"
                ).addSourceCode("%do;  ").addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.NewIndex.msg.txt")
                ).addSourceCode("\n").indent().genPercentPutStatement(
                DataTableCG.bundle.getString(
                "DBMSSTORE.CreateIndex.note.sasmacro")
                ).addSourceCode("\n"
                ).addSourceCode("proc sql; \n\n").indent();

            genConnect(request);
            request.addSourceCode("reset noprint; \n\n");

            // Each index gets its own execute block and commit.
            for(int i=0; i<indexes.size(); i++)
            {
                genExecuteBegin(request, "");
                Index index = (Index)indexes.elementAt(i);
                genSingleIndex(request, index);
                String postOpts = getPostIndexOptions(index);
                if (postOpts.length() > 0)
                    request.indent().addSourceCode(
                        postOpts+"\n").unIndent();
                genExecuteEnd(request, "");
                genExecuteCommit(request, "");
            }

            genDisconnect(request);
            request.unIndent().addSourceCode(
                "quit; \n\n").genRCSetCall("&sqlrc").unIndent(
                ).addSourceCode("%end;  ").addCommentLine(
                    DataTableCG.bundle.getString(
                    "DBMSSTORE.NewIndex.msg.txt")
                ).addSourceCode("\n");
        }
    }


    /**
     * Generate code to drop a physical table.
     * @param request
     * @throws MdException
     */
    public void drop(CodegenRequest request) throws MdException
    {
        request.addSectionComment(DataTableCG.bundle.getString(
            "DBMSSTORE.DropTable.msg.txt")
            ).genPercentPutStatement(DataTableCG.bundle.getString(
            "DBMSSTORE.DropTable.note.sasmacro"));

        String data = getDataLocation(request);
        // Without a table reference no PROC DATASETS delete can be formed.
        if (data == null || data.length() == 0)
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.NoTableReference.msg.txt"));
        }
        String libref = PhysicalTableCG.getLibref(data);
        String tablename = PhysicalTableCG.getTableName(data);

        request.addSourceCode(
            "proc datasets lib = ").addSourceCode(libref
            ).addSourceCode(" nolist nodetails;\n").indent(
            ).addSourceCode("  delete ").addSourceCode(tablename
            ).addSourceCode(";\n").unIndent().addSourceCode(
            "quit;\n\n").genRCSetCall("&syserr");

        // This marks the table as absent, so the create() step that load() emits next builds it
        // again.
        request.addSourceCode("%let etls_tableExist = 0;\n\n");
    }

    /**
     * Generate code to drop all the indexes defined on a table.
     * @param request
     * @throws MdException
     */
    public void dropIndexes(CodegenRequest request) throws MdException
    {
        request.addSectionComment(DataTableCG.bundle.getString(
            "DBMSSTORE.DropIndex.msg.txt")
            ).genPercentPutStatement(DataTableCG.bundle.getString(
            "DBMSSTORE.DropIndex.note.sasmacro"));

        // The index list is deleted before and after use so rows from an earlier run are never
        // read.
        String outdata = "work.etls_indexes";
        //fill index and table names steps
        request.genTableDelete(outdata);

        request.addSourceCode("proc sql; \n\n"
            ).indent();
        genConnect(request);
        request.addSourceCode("reset noprint; \n\n");
        request.addSourceCode("create table "
            ).addSourceCode(outdata
            ).addSourceCode(" as \n").indent(
            ).addSourceCode(
            "select tabname length=100, \n"
            ).addSourceCode(
            "       idxname length=200 \n");

        queryIndexes(request);

        request.addSourceCode("\n").unIndent();

        // &sqlObs is the row count of the index list just created. Storing it makes etls_numIndex
        // differ from -1 even when it is 0, so createIndexes rebuilds afterwards.
        request.addSourceCode(
            "%let etls_numIndex = &sqlObs; \n").genPercentPutStatement(
            DataTableCG.bundle.getString("DBMSSTORE.NumberIndexes.msg.sasmacro")
            ).addSourceCode("\n");
        // The %do loop only works because this code is emitted inside the etls_loader macro.
        // FIRSTOBS=n with OBS=n+1 selects rows n and n+1, and INTO keeps only the first of them,
        // so pass n reads row n of the list.
        request.addSourceCode(
            "%do etls_indexCount = 1 %to &etls_numIndex; \n\n"
            ).indent().addSourceCode(
            "select idxname, tabname "
            + "into :etls_indexName , :etls_indexTable \n"
            ).indent().addSourceCode("from "
            ).addSourceCode(outdata).addSourceCode("\n"
            ).addSourceCode("        (firstobs = &etls_indexCount \n"
            ).addSourceCode(
            "         obs = %eval(&etls_indexCount + 1)); \n\n"
            ).unIndent().genPercentPutStatement(
            DataTableCG.bundle.getString(
            "DBMSSTORE.DropSingleIndex.msg.sasmacro")
            ).addSourceCode("\n");

        genExecuteBegin(request, "");
        dropSingleIndex(request);
        genExecuteEnd(request, "");
        genExecuteCommit(request, "");

        request.addSourceCode("\n").unIndent().addSourceCode("%end;  ")
        .addCommentLine(
            DataTableCG.bundle.getString("DBMSSTORE.IndexDoLoop.msg.txt")
            );

        // The disconnect follows the loop, so every index drop uses the same connection.
        genDisconnect(request);
        request.addSourceCode("\n").unIndent().addSourceCode(
            "quit; \n\n").genRCSetCall("&sqlrc");

        request.genTableDelete(outdata);
    }

    /**
     * Generate code to drop a single index
     * The user will already be connected to the DBMS when this
     * method is called.
     * @param request
     * @throws MdException
     */
    public void dropSingleIndex(CodegenRequest request) throws MdException
    {
        // Now create a drop index statement and drop this index
        if (request.getQuoting())
            request.addSourceCode("drop index \"%trim(&etls_indexName)\" \n");
        else
            request.addSourceCode("drop index &etls_indexName \n");
    }

    /**
     * Generate code to check whether a DBMS table exists
     * @param request
     * @throws MdException
     */
    public void exist(CodegenRequest request)
        throws MdException
    {
        String dataTable = getDataLocation(request);

        request.addCommentLine(
            DataTableCG.bundle.getString("DBMSSTORE.Exist.msg.txt"));
        request.genTableExist(dataTable, "DATA", "etls_tableExist");
    }

    /**
     * Generate the DBMS connection option clauses from the metadata
     * @param request
     */
    public void genConnect(CodegenRequest request)
    {
        String dbname = "";
        String user = "";

        String connectOpts = "";
        String loginTxt = "";

        // Get the SASLibrary object for this table
        try
        {
            SASLibrary library = getBestDeployment(request).getLibrary();

            // Get the connect string for connection to Relational db
            connectOpts = MdModelUtil.getConnectionOptions(library);

            boolean encode =
                Workspace.getWorkspace().getAppDefaultsFile(
                ).getPropertyBoolean( "Workspace.EncodePasswords", true );

            loginTxt = MdModelUtil.getBestLoginString(
                MdModelUtil.getBestLogin(library), encode);
        }
        catch(MdException mde)
        {
            throw new CodegenException(
                DataTableCG.bundle.messageString(
                    "DBMSSTORE.NoConnectionInfo.msg.txt",
                    mde.getMessage()
                )
            );
        }

        // The engine nickname comes from setNickname and is required for "connect to".
        if (m_Nick == null)
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.NoLibraryEngine.msg.txt"));
        }

        // Form the connection to Relational database
        request.addSourceCode(
            "connect to "
            ).addSourceCode(m_Nick
            ).addSourceCode("\n"
            ).addSourceCode("( \n").indent();

        if (connectOpts.length() > 0)
            request.addSourceCode(connectOpts + "\n");
        // The login text is always written; connection options only when present.
        request.addSourceCode(
            loginTxt + "\n"
            ).unIndent().addSourceCode(
            "); \n\n");
    }


    /**
     * Generate code to start execution block
     * @param request
     * @param indent
     */
    public void genExecuteBegin(CodegenRequest request, String indent)
    {

        request.addSourceCode(indent + "execute \n"
            ).addSourceCode(indent + "( \n").indent();
    }

    /**
     * Generate code to stop execution block
     * @param request
     * @param indent
     */
    public void genExecuteEnd(CodegenRequest request, String indent)
    {

        if (m_Nick == null)
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.NoLibraryEngine.msg.txt"));
        }

         request.unIndent().addSourceCode(indent
            + ") by ").addSourceCode(m_Nick
            ).addSourceCode("; \n\n");
    }

    /**
     * Generate the commit after an execution block. This
     * implementation only writes the indent.
     * @param request
     * @param indent
     */
    public void genExecuteCommit(CodegenRequest request,
        String indent)
    {
        // This is a hook for subclasses that need an explicit commit after each execute block.
        request.addSourceCode(indent);
    }


    /**
     * Generate the DBMS disconnect statement
     * @param request
     */
    public void genDisconnect(CodegenRequest request)
    {

        if (m_Nick == null)
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.NoLibraryEngine.msg.txt"));
        }

        request.addSourceCode(
            "disconnect from "
            ).addSourceCode(m_Nick
            ).addSourceCode("; \n\n");
    }


    /**
     * Get the label to use for the table. This implementation
     * returns no label.
     * @return An empty string
     */
    public String getDataTableLabel()
    {
        String rc = "";
        return rc;
    }


    /**
     * Generate code to reset a DBMS table
     * The user will already be connected to the DBMS when this
     * method is called.
     * @param request
     * @throws MdException
     */
    public void genDeleteAll(CodegenRequest request) throws MdException
    {
        String table = getDataLocation(request, true, true);
        if (table == null || table.length() == 0)
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.NoTableReference.msg.txt")
            );
        }

        request.addSourceCode(
            "delete from ").addSourceCode(table
            ).addSourceCode("\n");
    }


    /**
     * Generate the column attributes for this physical table.
     *
     * @param request
     */
    public void genscols(CodegenRequest request) throws MdException
    {

        AssociationList columns = m_table.getColumns();
        if (columns.size() > 0)
        {
            for(int i=0; i<columns.size(); i++)
            {
                ColumnCG column = (ColumnCG)CodeGenUtil.getCodeGenClass(
                    (Column)columns.elementAt(i));
                request.addSourceCode(column.getColumnAttrib(request));
            }
        }
        else
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.NoColumnsDefined.msg.txt"));
        }
    }


    /**
     * Generate the index DBMS statement
     * Do not need to connect or disconnect from database.
     * The user will already be connected to the DBMS when this
     * method is called.
     * @param request
     * @param index
     * @throws MdException
     */
    public void genSingleIndex(CodegenRequest request, Index index)
        throws MdException
    {

        String pre = getPreIndexOptions(index);
        String tabopt = getIndexTableOptions(request, index);
        String indlabel = getIndexName(request, index);
        String table;
	    request.addSourceCode("create ");
        if (pre.length() > 0)
            request.addSourceCode(pre.trim() + " ");

        // m_passthru selects the DBMS-side name, matching the column list built with the same flag
        // below.
        table = getDataLocation(request, m_passthru, true);

       request.addSourceCode(
            "index ").addSourceCode(indlabel
            ).addSourceCode("\n").indent(
            ).addSourceCode("on ").addSourceCode(table
            ).addSourceCode("\n").indent(
            ).addSourceCode("  (");
        if (tabopt.length() > 0)
            request.addSourceCode(tabopt + "\n   ");

        // list the column names that make up the index
        AssociationList columns = index.getColumns();
        if (columns.isEmpty())
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.NoColumnsOnIndex.msg.txt"));
        }

        String slist = request.makeColumnList(
            columns, true, "   ", m_passthru, ",", "");

        request.addSourceCode(slist).addSourceCode(") \n"
            ).unIndent().unIndent();
    }


    /**
     * Generate Condition code step, if defined.
     * @param request
     * @throws MdException
     */
    public void genCodeConditionCheck(CodegenRequest request,
                                        String roleName)
        throws MdException
    {
        AssociationList steps = m_classifierMap.getSteps(false);
        // Only the events of the first transformation step are considered.
        TransformationStep t = (TransformationStep)steps.get(0);
        AssociationList triggeredEvents = t.getTriggeredEvents();

        for (int i = 0; i < triggeredEvents.size(); i++) {
            Event event = (Event)triggeredEvents.get(i);
            if (event.getEventRole().equals(roleName))
            {
                // Condition4 first counts the loaded rows into the macro variable send so that the
                // condition can refer to it.
                if (roleName.equals("Condition4"))
                {
                    request.addCommentLine(
                        DataTableCG.bundle.getString(
                            "DBMSSTORE.CodeConditionCheck.msg.txt")
                    );
                    genGetNumRows(request, "&etls_lastTable", "send");
                }

                request.addCommentLine(
                    DataTableCG.bundle.getString(
                        "DBMSSTORE.CodeConditionLoader.msg.txt")
                );
                request.addSourceCode("%macro etls_loaderCheck; \n"
                    ).indent();

                // The condition text is emitted as is and followed by "%do;", so it must end in a
                // form that takes a %do block, such as %if ... %then.
                String check = event.getCondition().trim();
                request.addSourceCode(check).addSourceCode("\n");

                request.addSourceCode("%do; \n").indent();
                if (event.getPropertySets().size() > 0) {
                    AssociationList sets =
                        CodeConditionOptionsUtil.getActionsPropertySet(
                            event, true).getSetProperties();

                    for (int j = 0; j < sets.size(); j++) {
                        String options =
                            CodeConditionOptionsUtil.getActionMacroCall(
                                (Property)sets.get(j), m_table,
                                getBestDeployment(
                                    request).getLibrary().getName());
                        request.addSourceCode(options.trim());
                    }
                    request.addSourceCode("\n");
                }
                else
                {
                    // An event with this role but no action property sets is rejected.
                    throw new CodegenException(DataTableCG.bundle.getString(
                        "ReturnCodeCheck.NoPropertySets.msg.txt")
                    );
                }
                request.unIndent().addSourceCode("%end; \n"
                    ).unIndent().addSourceCode("%mend etls_loaderCheck; \n"
                    ).addSourceCode("%etls_loaderCheck; \n\n");
            }
        }
    }

    /**
     * Get the name to use in the DBMS commands for a column name
     *
     * @param col The SDK Column object to generate from.
     * @return The name of the column.
     * @throws MdException
     */
    public String getIndexColumnName(CodegenRequest request, Column col)
        throws MdException
    {
        ColumnCG cgcol = (ColumnCG)CodeGenUtil.getCodeGenClass(col);
        String colnam = cgcol.getColumnName(request, true);

        if (colnam == null || colnam.length() == 0)
        {

            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.NoColumnName.msg.txt"));

        }
        return colnam;
    }


    /**
     * Get the name to use in the DBMS commands for an index.
     *
     * @param index The SDK Index object to generate from.
     * @return The name of the index.
     * @throws MdException
     */
    public String getIndexName(CodegenRequest request, Index index)
        throws MdException
    {
        IndexCG cgind = (IndexCG)CodeGenUtil.getCodeGenClass(index);
        String ilab = cgind.getIndexName(request, true);

        if (ilab == null || ilab.length() == 0)
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.IndexNameUndefined.msg.txt"));
        }
        return ilab;
    }


    /**
     * Get the option string for the new index table. This text will
     * appear right after the open parenthesis in the index
     * command inside the DBMS.
     * @param request The output destination for code.
     * @param index The index to render into code.
     * @return A string containing any options on the index.
     */
    public String getIndexTableOptions(CodegenRequest request, Index index)
    {
        String tabOptions = "";
        return tabOptions;
    }


    /**
     * Get the option string for the new index command. This text will
     * appear right before the keyword INDEX in the index creation
     * command inside DBMS.
     *
     * @param index The index to render into code.
     * @return A string containing any options on the index.
     */
    public String getPreIndexOptions(Index index)
    {
        int unique = index.getIsUnique();
        int cluster = index.getIsClustered();

        StringBuffer opts = new StringBuffer("");

        if (unique != 0)
            opts.append("UNIQUE ");
        // clusterWord is appended without a trailing space; genSingleIndex trims the text and adds
        // one.
        if (cluster != 0)
            opts.append(clusterWord);

        return opts.toString();
    }


    /**
     * Get the option string for the new index command. This text will
     * appear right after the close parenthesis in index creation
     * command inside DBMS.
     *
     * @param index The index to render into code.
     * @return A string containing any options on the index.
     */
    public String getPostIndexOptions(Index index)
    {
        AssociationList properties;
        Property property;

        String name;
        String value;

        StringBuffer opts = new StringBuffer("");

        try
        {
            properties = index.getProperties();
            for(int i=0; i<properties.size(); i++)
            {
                property = (Property)properties.elementAt(i);

                //get property name
                name = property.getName();
                value = property.getDefaultValue();

                if (i > 0)
                    opts.append(" ");
                // Properties A=1 and B=2 give A = "1" B = "2".
                opts.append(name + " = \"" + value + "\"");
            }
        }
        catch(Exception me)
        {
            // A failure while reading properties is printed, and the options collected so far are
            // returned.
            me.printStackTrace();
        }

        String indoptions = opts.toString();
        return indoptions;
    }


    /**
     * Generate the query that accepts a distinct list of table names and
     * index names.
     * @param request The output destination for code.
     */
    public void queryIndexes(CodegenRequest request) throws MdException
    {
        String data = getDataLocation(request, true, true);
        String base = PhysicalTableCG.getTableName(data);
        if (base == null || base.length() == 0)
        {
            throw new CodegenException(DataTableCG.bundle.getString(
                "DBMSSTORE.NoTableReference.msg.txt")
            );
        }

        String owner = getSchemaName(request);
        String tablename = base;
        // This continues the CREATE TABLE started in dropIndexes. It supplies the FROM clause,
        // read through the DBMS::Indexes pass-through query for this owner and table, and the
        // closing semicolon.
        request.indent().addSourceCode(
            "from \n").indent().addSourceCode(
            "( \n"
            ).addSourceCode(
            " select distinct index_name as idxname, \n"
            ).addSourceCode(
            "        table_name as tabname \n");
        request.indent().addSourceCode(
            " from connection to "
            ).addSourceCode(getNickname()
            ).addSourceCode("\n").indent(
            ).addSourceCode(
            " (DBMS::Indexes ("
            +"\"\", "
            +owner+", "
            +tablename+")) \n").unIndent(
            ).unIndent().addSourceCode(
            ");\n"
            ).unIndent().unIndent();
    }

    /**
     * @return datasetoptions for output dataset
     */
    public StringBuffer getDSOptions()
    {

        StringBuffer opts = null;
        try
        {
            // The loader data table options and the target table options are combined. A blank
            // result, or any failure, yields an empty buffer.
            String arg = m_TLO.getDataTableOptions() + " " +
                getTargetTableOptions();
            opts = new StringBuffer(arg.trim());
        }
        catch(Exception e) { opts = new StringBuffer(""); }
        return opts;
    }

    /**
     * Set the keyword used for clustered indexes.
     */
    public void setClusterWord(final String clusterWord)
    {

        this.clusterWord = clusterWord;
    }


    /**
     * Set the nickname of the DBMS engine inside SAS.
     * @param request
     */
    public void setNickname(CodegenRequest request)
    {
        //get engine nick name
        SASLibrary lib = getBestDeployment(request).getLibrary();
        // Every later connect, execute and disconnect uses this value; when it is null they throw.
        m_Nick = lib.getEngine();
    }

    /**
     * Set the target table from the metadata class.
     */
    public void setMetadata()
    {
        // get the output table we are to process.
        m_table = (PhysicalTable)getMetadataClass();
    }

    /**
     * Get the DBMS nickname for this table. If you
     * change this value then the DBMS connection you use must be the
     * same.
     * @return The DBMS engine nickname
     */
    public String getNickname()
    {
        return m_Nick;
    }

    /**
     * Set the ClassifierMap defining the table to be loaded.
     *
     * @param classifierMap
     */
    public void setClassifierMap(ClassifierMap classifierMap)
    {

        m_classifierMap = classifierMap;
    }

    /**
     * Set the TableLoaderOptions object.
     *
     * @param map
     * @throws MdException
     */
    public void setTLO(ClassifierMap map)
        throws MdException
    {
        m_TLO = new TableLoaderOptions(map);
    }


}
