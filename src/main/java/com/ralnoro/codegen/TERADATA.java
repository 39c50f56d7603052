package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;

/** TERADATA DBMS specific methods. */
public class TERADATA extends DBMSSTORE {

	/** 
     * TERADATA specific method to drop the index named by
     * the etls_indexName macro variable.
     */
    public void dropSingleIndex(CodegenRequest gen)
    throws MdException
    {
       String dataTableName = getDataLocation(gen, true, true);
       // With quoting on, the macro value is trimmed and wrapped in double quotes.
       if (gen.getQuoting()) {
          gen.addSourceCode("drop index \"%trim(&etls_indexName)\"");
       } else {
          gen.addSourceCode("drop index &etls_indexName");
       }
       gen.addSourceCode(" on " + dataTableName + " \n");
    }
    
    /**
     * TERADATA specific method to generate the associated code for creating
     * the indexes passed in.
     */
    public void genSingleIndex(CodegenRequest gen, Index indexMD)
    throws MdException
    {
       String preIndexOptions = new String(getPreIndexOptions(indexMD));

       // access the implementing table.
       String dataTableName = getDataLocation(gen, true, true);
       if (dataTableName==null || dataTableName.length()==0) {
          throw new CodegenException(DataTableCG.bundle.getString(
             "DBMSSTORE.NoTableReference.msg.txt"));
       }

       // get the name of the index
       String indexName = getIndexName(gen, indexMD);
       if (indexName==null || indexName.length()==0) {
          throw new CodegenException(DataTableCG.bundle.getString(
             "DBMSSTORE.IndexNameUndefined.msg.txt"));
       }
       
       // start to add the index statement clause.
       gen.addSourceCode
            ("create " + preIndexOptions + "\n")
             .indent()
             .addSourceCode("index " + indexName + "\n");
       
       // write out any columns required for the index
       AssociationList indexColumns = indexMD.getColumns();
       int columnCount = indexColumns.size();
       // An index needs at least one column; an index with none raises NoColumnsDefined.
       if (columnCount>0) {
          // This indent is undone after the closing parenthesis. The one after create is undone
          // before the on clause, which leaves the level balanced.
          gen.indent().addSourceCode("(");
          for (int ii = 0; ii < columnCount; ii++) {
             String colName = getIndexColumnName(
                  gen, (Column)indexColumns.elementAt(ii));
              // Columns are separated by ", " and a new line, so a and b give "(a, " followed by "
              // b)".
              if (ii > 0) {
                 gen.addSourceCode(", \n ");
              }
              gen.addSourceCode(colName);
          } // close for
          gen.addSourceCode(")\n").unIndent();
       } else {
          throw new CodegenException(DataTableCG.bundle.getString(
             "DBMSSTORE.NoColumnsDefined.msg.txt"));
       }

       // finish with the table reference
       gen.unIndent().addSourceCode
          ("on " + dataTableName + "\n");

    }
	
	/**
     * TERADATA specific method to query for indexes.
     */
    public void queryIndexes(CodegenRequest gen)
    throws MdException
    {
       String tableName = PhysicalTableCG.getTableName
           (getDataLocation(gen, false,false));
       if (tableName==null || tableName.length()==0) {
          throw new CodegenException(DataTableCG.bundle.getString(
             "DBMSSTORE.NoTableReference.msg.txt"));
       }
       // Index names for this table are read from DBC.IndicesX, and blank names are excluded. The
       // table name goes in single quotes with no owner. Indents are balanced.
       gen
          .indent()
          .addSourceCode("from connection to " + getNickname() + "\n")
          .addSourceCode("( \n")
          .indent()
          .addSourceCode("select distinct IndexName as idxname, \n")
          .addSourceCode("       TableName as tabname \n")
          .indent()
          .addSourceCode("from DBC.IndicesX\n")
          .indent()
          .addSourceCode("where TableName eq '" + tableName + "' and \n")
          .addSourceCode("      IndexName ne ' '\n")
          .unIndent()
          .unIndent()
          .unIndent()
          .addSourceCode(");\n")
          .unIndent();
    }

    /** TERADATA specific code generation for deleting all records. */
    public void genDeleteAll(CodegenRequest gen)
    throws MdException
    {
       String dataTableName = getDataLocation(gen, true, true);
       if (dataTableName==null || dataTableName.length()==0) {
          throw new CodegenException(DataTableCG.bundle.getString(
             "DBMSSTORE.NoTableReference.msg.txt"));
       }
       // The ALL form of delete removes every row of the table.
       gen.addSourceCode(
          "delete from " + dataTableName + " ALL" + "\n");
    }

    /**
     * TERADATA specific method to generate commit clause.
     */
    public void genExecuteCommit(CodegenRequest gen, String option)
    {
       // The commit is sent as a pass-through execute to the connection named by getNickname().
       gen.addSourceCode
         ("execute (commit) by " + getNickname() + "; \n");
    }

}
