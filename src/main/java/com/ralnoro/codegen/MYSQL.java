package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.TransformUtil;

import java.util.ArrayList;
import java.util.List;

/*********************************************************************
 *  Generate a DBMS LIBNAME Store request.
 *********************************************************************/
public class MYSQL extends DBMSSTORE
{

/*************************************************************************************************************************
 *  Template Value Constants
 *************************************************************************************************************************/

// format of the UpdateOnly property value
private static final String IMPLICIT_UPDATE = "IMPLICIT";
private static final String PASSTHRU_UPDATE = "PASSTHRU";
private static final String BY_UPDATE = "BY";
private static final String KEY_UPDATE = "KEY";


/******************************************************************************
 *  dropSingleIndex
 *****************************************************************************/
public void dropSingleIndex(CodegenRequest cRequest) throws MdException
{
    // The table name is taken from the location built with both flags set. A null or empty name
    // stops generation.
    String dsName = PhysicalTableCG.getTableName(getDataLocation(cRequest, true, true));
    if (dsName == null || dsName.length() == 0)
    {
        throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
    }

    // %trim strips blanks from the macro value, which would otherwise end up inside the quotes.
    if (cRequest.getQuoting())
    {
      // quote the index name
      cRequest.addSourceCode("drop index \"%trim(&etls_indexName)\" on ").addSourceCode(dsName).addSourceCode("\n");
    }
    else
    {
      cRequest.addSourceCode("drop index &etls_indexName on ").addSourceCode(dsName).addSourceCode("\n");
    }
}


/******************************************************************************
 *  queryIndexes
 *****************************************************************************/
public void queryIndexes(CodegenRequest cRequest) throws MdException
{
    // derive the table name
    String dsName = PhysicalTableCG.getTableName(getDataLocation(cRequest, true, true));
    // The name goes unquoted into DBMS::Indexes below, with an empty catalog and schema.
    if (dsName == null || dsName.length() == 0)
    {
        throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
    }

    // generate the SQL query for the indexes
    cRequest.indent().addSourceCode("from \n").indent().addSourceCode("( \n").addSourceCode(" select distinct index_name as idxname, \n")
            .addSourceCode("        table_name as tabname \n").indent().addSourceCode(" from connection to ").addSourceCode(getNickname())
            .addSourceCode("\n").indent().addSourceCode(" (DBMS::Indexes (\"\", \"\", " + dsName + ")) \n").unIndent().unIndent()
            .addSourceCode(");\n").unIndent().unIndent();
}


/******************************************************************************
 *  update
 *****************************************************************************/
public void update(CodegenRequest cRequest) throws MdException
{
  // generate the section comment and note
  cRequest.addSectionComment(bundle.getString("DBMSSTORE.Update.msg.txt")).genPercentPutStatement(bundle.getString("DBMSSTORE.Update.note.sasmacro")).addSourceCode("\n");

  // get the target data location
  String dsName = getDataLocation(cRequest);

  // format any special data set options
  StringBuffer tableOptions = getDSOptions();
  if (tableOptions.length() > 0)
  {
    // For example, options "a=1" become " (a=1)". When there are no options nothing is appended
    // after the table name.
    tableOptions.insert(0, " (").append(")");
  }

  // get list of output columns
  AssociationList columns = m_table.getColumns();

  // validate the columns list
  if (columns.size() <= 0)
  {
    throw new CodegenException(bundle.getString("DBMSSTORE.NoColumnsDefined.msg.txt"));
  }

  // get the Store UpdateOnly type
  String updateOnly = m_TLO.getUpdateType();

  // The UpdateOnly value is matched case-insensitively against the four constants. Any other value
  // matches no branch, so only the section comment and the note are generated.
  if ( updateOnly.equalsIgnoreCase(IMPLICIT_UPDATE) )
  {
    String ident = "                    ";
    String continueIdent = ident + "     ";

    // Create StringBuffers for where clause and set clause components.
    StringBuffer updateWhereClause = new StringBuffer(ident + "where");
    StringBuffer whereClause = new StringBuffer("where");
    StringBuffer setClause = new StringBuffer("set");

    // get the update_only keys
    List updateKeys = m_TLO.getKeyList();
    if (updateKeys.size() <= 0)
    {
      throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
    }

    List keys = new ArrayList();
    List notKeys = new ArrayList();

    // The same list is used for both the insert column list and the select list, so their
    // positions line up.
    String commandLine = cRequest.makeColumnList(columns, false, "    ", false, ",", "");

    // generate the update code
    for (int cn = 0; cn < columns.size(); cn++)
    {
      Column col = (Column)columns.get(cn);
      String comCol = ((ColumnCG)CodeGenUtil.getCodeGenClass(col)).getColumnName(cRequest, false);

      // Key membership is tested by SAS column name, but the lists keep the generated column name,
      // which may be quoted. Every column is either a key or a non-key.
      if (updateKeys.indexOf(col.getSASColumnName()) < 0)
      {
        notKeys.add(comCol);
      }
      else
      {
        // keep track if the key values
        keys.add(comCol);
      }
    }   // for cn

    // no update statements if not keys found
    if (keys.size() <= 0)
    {
      // A key list whose names match no column of the table ends up here, even though the check
      // above passed.
      throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
    }

    for (int ki = 0; ki < keys.size(); ki++)
    {
      // index the list of keys and generate the where clause
      String lastKeyName = (String)keys.get(ki);

      // update where - join
      if (ki > 0)
      {
        updateWhereClause.append(" and \n" + continueIdent);
      }
      // With keys a and b this gives "where m.a=t.a and m.b=t.b". The result is a complete
      // correlated clause, reused in the exists test, in each set subquery and in the not exists
      // test for newRecords.
      updateWhereClause.append(" m." + lastKeyName + "=" + "t." + lastKeyName);
    }   // for ki

    // select where statement: the whole key is in the etl table
    whereClause.append(" exists (select * from &etls_lastTable as t \n" + updateWhereClause + ")");

    // index the non key column list
    for (int ni = 0; ni < notKeys.size(); ni++)
    {
      String varName = (String)notKeys.get(ni);

      // check for a comma
      if (ni > 0)
      {
        setClause.append(",\n      ");
      }

      // generate the update statement
      setClause.append(" " + varName + " = (" + "select " + varName + " from &etls_lastTable as t \n" + updateWhereClause + ")");
    } // for ni

    // update from the etl table the value for the non-keys where keys exist
    cRequest.addSourceCode("proc sql; \n\n").indent().addCommentLine(bundle.getString("DBMSSTORE.UpdateRecords.msg.txt"));
    // The update runs before newRecords is built. The insert then takes only rows whose key is
    // still absent from the target.
    cRequest.addSourceCode("update ").addSourceCode(dsName).addSourceCode(tableOptions.toString()).addSourceCode(" as m\n").indent();
    cRequest.addSourceCode(setClause.toString()).addSourceCode("\n").indent().addSourceCode(whereClause).addSourceCode("\n");

    // create a temporary table and insert records from the etl table where a join was not found
    cRequest.unIndent().unIndent().addSourceCode(";\n\n").addCommentLine(bundle.getString("DBMSSTORE.CreateTempTable.msg.txt"));
    cRequest.addSourceCode("create table newRecords as \n").indent().addSourceCode("select * \n").indent();
    cRequest.addSourceCode("from &etls_lastTable as t \n").indent().addSourceCode("where not exists \n");
    cRequest.addSourceCode("   (select * from ").addSourceCode(dsName).addSourceCode(tableOptions.toString()).addSourceCode(" as m \n").addSourceCode(updateWhereClause.toString()).addSourceCode(")\n");

    // for each columns in the layout insert the etl column value into the database for unmatched records
    cRequest.unIndent().unIndent().unIndent().addSourceCode("; \n\n");
    // The insert reads from newRecords, so it must come after the create table and before the drop
    // below.
    cRequest.addCommentLine(bundle.getString("DBMSSTORE.InsertRecords.msg.txt")).addSourceCode("insert into ").addSourceCode(dsName).addSourceCode(tableOptions.toString()).addSourceCode(" \n").addSourceCode("   (").addSourceCode(commandLine).addSourceCode(")\n").indent();
    cRequest.addSourceCode("select \n").addSourceCode(cRequest.getDefaultIndent()).addSourceCode(" ").addSourceCode(commandLine).addSourceCode("\n").indent().addSourceCode("from newRecords \n");

    // clean up the temporary table
    cRequest.unIndent().unIndent().addSourceCode("; \n\n").addCommentLine(bundle.getString("DBMSSTORE.DeleteTempTable.msg.txt"));
    cRequest.addSourceCode("drop table newRecords; \n\n");

    // close the proc sql
    cRequest.unIndent().addSourceCode("quit;\n\n").genRCSetCall("&sqlrc");
  }

  // end of UpdateOnly implicit code generation

  else if ( updateOnly.equalsIgnoreCase(PASSTHRU_UPDATE) )
  {
    // get the passthru target Data Table reference
    String dsPsName = getDataLocation(cRequest,true,true);
    // The work table is created through the SAS library of the target. Inside the execute block it
    // is addressed by the passthru library of the target.
    String tempLibName = PhysicalTableCG.getLibref(dsName);
    String psLibname = PhysicalTableCG.getLibref(dsPsName);

    // This name is both the table created below and the qualifier in the where and set clauses,
    // e.g. "m.a = <name>.a".
    String inputTable = TransformUtil.createWorkTableName();

    String psTempTable = inputTable;
    // With no passthru library the temporary table is referenced unqualified.
    if (!psLibname.equals("")) {
      psTempTable = psLibname + "." + psTempTable;
    }

    StringBuffer updateWhereClause = new StringBuffer("      where");
    StringBuffer setClause = new StringBuffer("");

    // get the update_only keys
    List updateKeys = m_TLO.getKeyList();
    if (updateKeys.size() <= 0)
    {
      throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
    }

    List keys = new ArrayList();
    List notKeys = new ArrayList();

    String commandLine = cRequest.makeColumnList(columns, false, "      ", m_passthru, ",", "");

    // generate the update code
    for (int cn = 0; cn < columns.size(); cn++)
    {
      Column col = (Column)columns.get(cn);
      String comCol = ((ColumnCG)CodeGenUtil.getCodeGenClass(col)).getColumnName(cRequest, false);

      if (updateKeys.indexOf(col.getSASColumnName()) < 0)
      {
        notKeys.add(comCol);
      }
      else
      {
        // keep track if the key values
        keys.add(comCol);
      }
    }  // for cn

    // no update statements if not keys found
    if (keys.size() <= 0)
    {
      throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
    }

    for (int ki = 0; ki < keys.size(); ki++)
    {
      // index the list of keys and generate the where clause
      String lastKeyName = (String)keys.get(ki);

      if (ki > 0)
      {
        updateWhereClause.append(" and \n           ");
      }
      // With keys a and b this gives "where m.a = T.a and m.b = T.b", where T is the temporary
      // table. The same clause correlates the update and the delete.
      updateWhereClause.append(" m." + lastKeyName + " = " + inputTable + "." + lastKeyName);

    }   // for ki

    // index the non key column list
    for (int ni = 0; ni < notKeys.size(); ni++)
    {
      String varName = (String)notKeys.get(ni);

      // check for a comma
      if (ni > 0)
      {
        setClause.append(",\n          ");
      }

      // Each non-key column takes its value from the same-named column of the temporary table.
      setClause.append(" " + varName + " = " + inputTable + "." + varName);

    } // for ni

    // load the etl table into a temporary table in the target library

    cRequest.addSourceCode("proc sql; \n\n").indent();
    genConnect(cRequest);
    cRequest.addSourceCode("\n").addCommentLine(bundle.getString("DBMSSTORE.CreateTempTable2.msg.txt")).addSourceCode("create table ").addSourceCode(tempLibName).addSourceCode(".").addSourceCode(inputTable);
    // The ETL table is copied into the target library, so the update, delete and insert below can
    // run entirely inside the DBMS.
    cRequest.addSourceCode(" (bulkload=YES) as \n").indent().addSourceCode("select * from &etls_lastTable \n").unIndent();

    // execute the update
    cRequest.addSourceCode("  ; \n\n");
    cRequest.addCommentLine(bundle.getString("DBMSSTORE.UpdateRecords.msg.txt"));

    genExecuteBegin(cRequest,"");
    cRequest.addSourceCode("update ").addSourceCode(dsPsName).addSourceCode(tableOptions.toString()).addSourceCode(" as m \n").indent();
    cRequest.addSourceCode("set").addSourceCode(setClause.toString()).addSourceCode("\n").addSourceCode(updateWhereClause.toString()).addSourceCode("\n").unIndent();

    // delete the matched rows from the temporary table
    cRequest.addCommentLine(bundle.getString("DBMSSTORE.DeleteRows.msg.txt"));
    // Matched rows are deleted after the update and before the insert. Without this, updated rows
    // would be inserted a second time.
    cRequest.addSourceCode("delete from ").addSourceCode(psTempTable).addSourceCode("\n      where exists (select * from ").addSourceCode(dsPsName).addSourceCode(" as m \n").addSourceCode(updateWhereClause.toString()).addSourceCode(")\n").unIndent();

    cRequest.addCommentLine(bundle.getString("DBMSSTORE.InsertRecords.msg.txt"));
    // The rows left in the temporary table are the ones with no matching key in the target.
    cRequest.addSourceCode("insert into ").addSourceCode(dsPsName).addSourceCode(tableOptions.toString()).addSourceCode(" \n").addSourceCode("   (").addSourceCode(commandLine).addSourceCode(")\n").indent();
    cRequest.addSourceCode("select \n").indent().addSourceCode(commandLine).addSourceCode(" \n").unIndent().addSourceCode("from ").addSourceCode(psTempTable).addSourceCode(" \n\n").unIndent();

    // clean up the temporary table
    cRequest.addCommentLine(bundle.getString("DBMSSTORE.DeleteTempTable.msg.txt")).addSourceCode("drop table ").addSourceCode(psTempTable).addSourceCode(" \n");

    // The execute block is closed before the commit is generated.
    genExecuteEnd(cRequest, "  ");
    genExecuteCommit(cRequest, "  ");

    genDisconnect(cRequest);

    // close the proc sql
    cRequest.addSourceCode("\n").unIndent().addSourceCode("quit; \n\n").genRCSetCall("&sqlrc");
  }

  // end of UpdateOnly passthru code generation
  else if ( updateOnly.equalsIgnoreCase(BY_UPDATE) )
  {
    // check for no missing values
    boolean nomissingcheck = m_TLO.getNoMissingCheck();
    String nomissingopt="";

    if (nomissingcheck) {
      // This is written after &etls_lastTable in the modify statement only when the check is
      // turned off.
      nomissingopt = "updatemode = nomissingcheck \n";
    }

    // check for keys and generate the key list
    List keys = m_TLO.getKeyList();
    if (keys.size() <= 0)
    {
      throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
    }
    StringBuffer idx = new StringBuffer();
    if (cRequest.getQuoting() )
    {
      for (int i=0;i<keys.size();i++) {
        String key = (String) keys.get(i);
        // With quoting each key becomes a name literal, e.g. "Cust Id"n, separated by blanks. This
        // branch uses the key names from the list as they stand.
        idx.append("\""+key+"\"n ");
      }
    }
    else
    {
      idx.append(cRequest.makeColumnList(keys, "   "));
    }

    // isolate and get the rereadExposure flag
    boolean rereadExposure = genRereadExposure(cRequest);

    // generate the update code to the physical data set name
    cRequest.addSourceCode("data " + dsName + tableOptions.toString() + "; \n\n").indent();
    cRequest.addSourceCode("modify " + dsName + "\n");
    cRequest.addSourceCode("       &etls_lastTable");

    if (nomissingopt.length() > 0) {
      cRequest.addSourceCode("\n       " + nomissingopt);
    }
    cRequest.addSourceCode("; \n\n");
    cRequest.addSourceCode("by " + idx.toString() + ";\n\n");

    // only output the new records based on the _DSENMR _ERROR_ test
    cRequest.addCommentLine(bundle.getString("DBMSSTORE.RecordDoesNotExist.msg.txt"));
    // _DSENMR means the BY values are not in the master, so the row is added. A match (_SOK)
    // replaces the row; any other _iorc_ writes nothing.
    cRequest.addSourceCode("if %sysrc(_DSENMR) eq _iorc_ then \n").indent().addSourceCode("output; \n\n").unIndent();

    // only replace the changed record based on the _SOK _ERROR_ test
    cRequest.addCommentLine(bundle.getString("DBMSSTORE.RecordExists.msg.txt"));
    cRequest.addSourceCode("else if %sysrc(_SOK) eq _iorc_ then \n").indent().addSourceCode("replace; \n\n").unIndent();

    // clear the error code and indicator and
    // validate the update
    cRequest.addSourceCode("_iorc_ = 0; \n").addSourceCode("_error_ = 0; \n\n").unIndent().addSourceCode("run; \n\n");
    // &syserr is read after the run statement, so it reflects the whole data step.
    cRequest.genRCSetCall("&syserr");

    // generate the libname code for the rereadExposure flag
    genLibname(cRequest, rereadExposure);
  }
  else if ( updateOnly.equalsIgnoreCase(KEY_UPDATE) )
  {
    // get the update_only index name
    String indexName = DBMSNamesUtil.getQuotedString(m_TLO.getIndex(), m_table);

    // get the list of indexes for this table
    List tableindexes = m_table.getIndexes();

    // An empty index list fails even when an index name is set.
    if (indexName == null || indexName.length() == 0 || tableindexes.size() <= 0)
    {
      throw new CodegenException(bundle.getString("DBMSSTORE.NoIndexSelected.msg.txt"));
    }

    List sortColumns = new ArrayList();
    // find the matching index column list
    for (int i = 0; i < tableindexes.size(); i++)
    {
      Index index = (Index)(tableindexes.get(i));
      // This compares the raw index name, not the quoted one, ignoring case. The first match wins;
      // with no match no columns are treated as index columns, so every column is renamed.
      if (index.getName().equalsIgnoreCase(m_TLO.getIndex()))
      {
        AssociationList sourceColumns = index.getColumns();

        // get the columns for the index
        for (int cnt = 0; cnt < sourceColumns.size(); cnt++)
        {
          Column col = (Column)sourceColumns.get(cnt);
          sortColumns.add(col.getSASColumnName());
        }
        break;
      }
    }

    // generate the rename statement
    String uniquekey = "";
    // The unique option is appended to the key= clause.
    if ( m_TLO.getUnique() )
    {
      uniquekey = " / unique";
    }

    StringBuffer rpart =  new StringBuffer("(rename=(");
    StringBuffer renamepart =  new StringBuffer("");
    int renamecount = 0;

    for (int i = 0; i < columns.size(); i++)
    {
      Column column = (Column)columns.get(i);
      // Columns outside the index are read under an etls_ name, so the values that modify loads
      // from the target do not overwrite them. The index columns keep their names, so the key
      // lookup uses the incoming values.
      if (sortColumns.indexOf(column.getSASColumnName()) < 0)
      {

        String colname = ( ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(cRequest, false) );
        String coletlsname;
        // The prefix goes inside the quotes: "My Col" becomes "etls_My Col", 'x' becomes 'etls_x'
        // and x becomes etls_x.
        if (colname.startsWith("\"")) {
          coletlsname = colname.replaceFirst("\"","\"etls_");
        } else if (colname.startsWith("'")) {
          coletlsname = colname.replaceFirst("'","'etls_");
        } else {
          coletlsname = "etls_" + colname;
        }
        if (renamecount > 0) {
          rpart.append("\n             ");
        }
        rpart.append(colname+" = "+coletlsname);
        // Each entry is "x = etls_x;", run inside the do block to put the incoming value back
        // after modify has read the target row.
        renamepart.append(colname+" = "+coletlsname+";\n");
        ++renamecount;

      }
    }
    // For example "(rename=(a = etls_a b = etls_b))". When every column is an index column this is
    // "(rename=())".
    rpart.append("))");

    // The flag must be taken before the data step and passed to genLibname afterwards.
    boolean rereadExposure = genRereadExposure(cRequest);

    // generate the update code to the physical data set name
    cRequest.addSourceCode("data " + dsName + tableOptions.toString() + "; \n\n").indent();

    // set the input with rename
    cRequest.addSourceCode("set &etls_lastTable \n").indent().indent().addSourceCode(" "+rpart.toString()+"\n").unIndent().unIndent().addSourceCode("; \n\n");

    // modify the target table using the index name
    cRequest.addSourceCode("modify " + dsName + tableOptions.toString() + "\n").addSourceCode("       key = " + indexName +uniquekey+";\n\n");

    // update records when either is true by DSENMR _ERROR_, DSNENOM _ERROR_, DSEMTR _ERROR_ or SOK _ERROR_
    cRequest.addSourceCode("if %sysrc(_DSENMR) eq _iorc_ or \n").addSourceCode("   %sysrc(_DSENOM) eq _iorc_ or \n").addSourceCode("   %sysrc(_DSEMTR) eq _iorc_ or \n").addSourceCode("   %sysrc(_SOK) eq _iorc_ then \n").addSourceCode("do; \n").indent();
    
    // add the rename statments to the do
    cRequest.addSourceCode(renamepart.toString() + "\n");

    // only replace the changed record based on the _SOK _ERROR_ test
    cRequest.addCommentLine(bundle.getString("DBMSSTORE.RecordExists.msg.txt"));
    cRequest.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n").indent().addSourceCode("replace; \n\n").unIndent();

    // only output the new records based on the _DSENMR _ERROR_ test
    cRequest.addCommentLine(bundle.getString("DBMSSTORE.RecordDoesNotExist.msg.txt"));
    // Inside the do block any code other than _SOK is a missing record, so the row is added.
    cRequest.addSourceCode("else \n").indent().addSourceCode("output; \n").unIndent().unIndent().addSourceCode("end; \n\n");

    // clear the error code and indicator and
    // validate the update
    cRequest.addSourceCode("_iorc_ = 0; \n").addSourceCode("_error_ = 0; \n\n").unIndent().addSourceCode("run; \n\n");
    cRequest.genRCSetCall("&syserr");

    // generate the libname code for the rereadExposure flag
    genLibname(cRequest, rereadExposure);
  }

}

}   // end of MYSQL class
