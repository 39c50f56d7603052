/*
 * Generates code for tables held as native SAS datasets, which use no pass-through, connect,
 * disconnect or execute-begin code. createIndexes defines indexes with PROC DATASETS. queryIndexes
 * and dropSingleIndex emit fragments that sit inside a PROC SQL step built elsewhere. truncate
 * empties a table while keeping or recreating its integrity constraints. The table location comes
 * from getDataLocation and is split into libref and member name by PhysicalTableCG helpers. Every
 * method writes through the request's chained append and indent calls, so each indent must be
 * balanced by an unIndent.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;

import java.util.List;

public class SAS extends DBMSSTORE {

   /**
    *  Construct a SAS object.
    */
   public SAS() {
	   super();
	   // Turns off pass-through for this store after the superclass constructor has run.
	   m_passthru = false;
   } // END OF SAS ()


   /**
    *  Generate indexes on a SAS table.
    *
    *  @throws MdException if a Metadata failure occurs.
    */
   public void createIndexes(CodegenRequest request) throws MdException {
	   int i;
	   String indexName;
       String indexColumnName;

       StringBuffer tmpBuffer;
       String columnList;
       String libref;
       String localTableName;
       String physicalTablePathName;

	   AssociationList indexList = m_table.getIndexes();
	   // A table with no indexes gets nothing written, not even the section comment.
	   if (indexList.size() <= 0) {
		  return;
	   }
	   request.addSectionComment (DataTableCG.bundle.getString("DBMSSTORE.CreateIndex.msg.txt"));
	   // The generated block runs only when the table did not exist or etls_numIndex is not -1.
	   // Both macro variables must already be defined earlier in the generated program.
	   request.addSourceCode ("%if ((&etls_tableExist eq 0) or (&etls_numIndex ne -1)) %then \n")
		      .addSourceCode ("%do;  ")
		      .addCommentLine (DataTableCG.bundle.getString ("DBMSSTORE.NewIndex.msg.txt") )
		      .addSourceCode ("\n")
		      .indent ();

	   request.genPercentPutStatement (DataTableCG.bundle.getString("DBMSSTORE.CreateIndex.note.sasmacro"));
     
       // The location is fetched with flags false and true. The libref and member name split from
       // it feed the PROC DATASETS and MODIFY statements.
       physicalTablePathName = getDataLocation (request, false, true);
       libref = PhysicalTableCG.getLibref (physicalTablePathName);
       localTableName = PhysicalTableCG.getTableName (physicalTablePathName);

       // These two indents are undone by the first two unIndents after the loop.
       request.addSourceCode (  new StringBuffer().append("proc datasets lib = ")
                                                  .append(libref)
                                                  .append(" nolist; \n").toString())
       			              .indent()
       			              .addSourceCode (new StringBuffer().append("modify ")
                                                 .append(localTableName)
                                                 .append("; \n").toString())
       			              .indent();
     
       for (i = 0; i < indexList.size(); i++) {
		   Index idx = (Index) indexList.elementAt (i);
		   Column column_tmp;
		   indexName = getIndexName (request, idx);

		   AssociationList columns = idx.getColumns ();
		   // A single column yields the simple form, index create NAME, where the index name
		   // itself names the column. A mismatched name therefore throws. Example: index CUSTID on
		   // column custid passes, since case is ignored, while index IDX1 on custid throws.
		   if (columns.size () == 1) {
		  	   column_tmp = (Column) columns.elementAt (0);

		  	   // A single-column index must have the same name as its column.
               indexColumnName = getIndexColumnName (request, column_tmp);
               if (!indexColumnName.equalsIgnoreCase (indexName)) {
                  // Column name (x) does not match Index name (y).
                  throw new CodegenException( DataTableCG.bundle.messageString ("DBMSSTORE.IndexNoMatch.msg.txt",
		                                                            indexName,
		                                                            indexColumnName));
               }
			   request.addSourceCode (new StringBuffer().append("index create ").append(indexName).toString());
		   } else if (columns.size () > 0) {
			  request.addSourceCode (new StringBuffer().append("index create ")
			                                           .append(indexName)
			                                           .append(" = ")
			                                           .toString());
			  columnList = request.makeColumnList (columns, "                ");
			  request.addSourceCode (new StringBuffer().append("(")
			                                           .append(columnList)
			                                           .append(")")
			                                           .toString());
		   } else {
		  	   // An index with no columns stops generation with an error.
		  	   throw new CodegenException (DataTableCG.bundle.getString("DBMSSTORE.NoColumnsOnIndex.msg.txt"));
		   }

		   // Each option is added with a leading space, so a length above 1 means at least one was
		   // set. Example: unique and nomiss both nonzero give "/ unique nomiss" on its own
		   // indented line before the semicolon.
		   tmpBuffer = new StringBuffer ("");
		   if (idx.getIsUnique() != 0) {
		      tmpBuffer.append(" unique");
		   }
		   if (idx.getIsNoMiss() != 0) {
		      tmpBuffer.append(" nomiss");
		   }
		   if (tmpBuffer.length() > 1) {
			   request.addSourceCode ("\n")
			          .indent()
			          .addSourceCode (new StringBuffer().append("/").append(tmpBuffer.toString()).toString())
			          .unIndent();
		   }
		   request.addSourceCode (";\n");
	   }

	   // Closing order: leave MODIFY and PROC DATASETS, write quit, set the return code from
	   // &syserr, then leave the %do level and close it with %end.
	   request.unIndent()
	          .unIndent()
	          .addSourceCode("quit; \n\n")
	          .genRCSetCall("&syserr")
	          .unIndent()
	          .addSourceCode("%end;  ")
	          .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.NewIndex.msg.txt") )
	          .addSourceCode ("\n");
   } // END OF createIndexes ()


   /**
    *  Generates SAS code to drop a single index on a SAS table.
    *
    *  <p>The generated code relies on macro variables set by the 
    *  index drop loop:
    *
    *  <ul>
    *  <li>etls_indexName - The name of the current index processed by the loop.
    *  <li>etls_indexTable - The name of the table from which the current index 
    *      is to be dropped.
    *  </ul>
    *
    *  @throws MdException if a Metadata failure occurs.
    */
   public void dropSingleIndex(CodegenRequest request) throws MdException {
	   // The base hook returns an empty string, so nothing is appended here. An override that
	   // returns text has it trimmed and wrapped in parentheses after the table reference.
	   String tmpIndexString = getIndexTableOptions ();
	   if (tmpIndexString.length () > 0) {
	   	  tmpIndexString = new StringBuffer().append("(")
	   	                                     .append(tmpIndexString.trim())
	   	                                     .append(")").toString();
	   }
	   // With quoting on, the index name is written as a trimmed name literal so that nonstandard
	   // names are accepted. Otherwise the macro variable is written bare, followed by a space.
	   if (request.getQuoting()) {
		   request.addSourceCode("drop index \"%trim(&etls_indexName)\"n");
	   } else {
		   request.addSourceCode("drop index &etls_indexName ");
	   }
	   request.addSourceCode(new StringBuffer().append("from &etls_indexTable ")
	                                           .append(tmpIndexString)
	                                           .append("\n").toString());
   } // END OF dropSingleIndex ()


   /** 
    *  Generate the code that reads the names of all indexes currently 
    *  on a table from the dictionary.indexes table.
    *  
    *  <p>Valid method only within a PROC SQL step.
    *
    *  <p>Code Generated by the queryIndexes () method needs to have
    *  the following code surrounding it in order to build a table
    *  to process indexes on a table via a DATA Step.
    *
    *  <p>Example:
    *  <pre>
    *   create table work.indexes as 
    *   select tabname length=100,
    *          idxname length=100
    *   [Method Generated SQL]
    * 
    *    )
    *   );
    *  </pre>
    *
    *  @throws MdException if a Metadata failure occurs.
    */
   public void queryIndexes (CodegenRequest r) throws MdException 
   {
	  String tmpPhysicalTablePathName;
	  String libref;
	  String localTableName;

	  // Location flags here are false and false. The libref and member name are uppercased because
	  // the WHERE clause compares them with upcase(libname) and upcase(memname).
	  tmpPhysicalTablePathName = getDataLocation (r, false, false);
      libref = PhysicalTableCG.getLibref (tmpPhysicalTablePathName).toUpperCase ();
	  localTableName = PhysicalTableCG.getTableName (tmpPhysicalTablePathName).toUpperCase ();


	  // NOTE: libref and localTableName are compared as double-quoted uppercase values.

	  r.indent()
	   .addSourceCode ("from \n")
	   .addSourceCode ("( \n")
     
	   .indent()
              
	   .addSourceCode ("select distinct indxname as idxname, \n")
	   .addSourceCode (new StringBuffer().append("       \"")
	                                     .append(tmpPhysicalTablePathName)
	                                     .append("\" as tabname \n")
	                                     .toString())
       .indent()

	   .addSourceCode ("from dictionary.indexes \n")
       .indent()

	   .addSourceCode (new StringBuffer().append("where upcase(libname) eq \"")
	                                     .append(libref)
	                                     .append("\" and upcase(memname) eq \"")
	 				                     .append(localTableName)
	 				                     .append("\" \n")
					                     .toString()
			        )
	   .unIndent()
	   .unIndent()
	   .unIndent()
	   .addSourceCode ("); \n")
	   .unIndent();
   } // END OF queryIndexes ()


   /**
    * Supplies the options text that dropSingleIndex puts after the table reference. It is empty
    * for this class.
    */
   protected String getIndexTableOptions () {
	   return "";
   } // END OF getIndexTableOptions


   /**
    * Generate the column name for an Index in SAS format.
    *
    * @param c Column Metadata object for this column.
    * @throws MdException if a Metadata failure occurs.
    */
   public String getIndexColumnName(CodegenRequest r, Column c) throws MdException {
	   String columnName;

	   // The column's own code generator supplies the name. A null or empty name throws instead of
	   // emitting an unnamed index column.
	   columnName = ((ColumnCG)CodeGenUtil.getCodeGenClass (c)).getColumnName (r);
	   if (columnName == null || columnName.length() == 0) {
           throw new CodegenException(DataTableCG.bundle.getString("DBMSSTORE.NoColumnName.msg.txt"));
	   }
	   return columnName;
    }


   /**
    * Generate the index name for an Index in SAS format.
    *
    * @param r CodegenRequest
    * @param i Index
    * @throws MdException if a Metadata failure occurs.
    */
   public String getIndexName (CodegenRequest r, Index i) 
   throws MdException {
	   String indexName;
	   // The index's own code generator supplies the name. A null or empty name throws, so
	   // createIndexes never writes an unnamed index.
	   indexName = ((IndexCG)CodeGenUtil.getCodeGenClass (i)).getIndexName (r);
	   if (indexName == null || indexName.length() == 0) {
           throw new CodegenException(DataTableCG.bundle.getString("DBMSSTORE.IndexNameUndefined.msg.txt"));
	   }
	   return indexName;
   } // END OF getIndexName


   public void genGetNumRows (CodegenRequest request, String tableToQuery, String numberVarName) {
	   request.genGetNumRows (tableToQuery, numberVarName, true);
   } // END OF genGetNumRows ()


   /**
    * Generates no connect code; SAS tables need no DBMS connection.
    */
   public void genConnect (CodegenRequest request) {
	   // do nothing
   } // END OF genConnect


   /**
    * Generates no disconnect code; SAS tables need no DBMS connection.
    */
   public void genDisconnect (CodegenRequest request){
	   // do nothing
   } // END OF genDisconnect


   public void genExecuteBegin (CodegenRequest request, String nickname) {
	   // do nothing
   } // END OF genExecuteBegin


   public void genExecuteEnd (CodegenRequest request, String nickname) {
	   // Only the nickname and a semicolon are written. With an empty nickname the output is just
	   // "; ".
	   request.addSourceCode (new StringBuffer().append(nickname).append("; \n").toString());
   } // END OF genExecuteEnd


   /**
    * PROC CONTENTS saves constraint rows to work.etls_constraints. If any REFERENTIAL row exists,
    * a warning is written and rows are removed with PROC SQL delete. Otherwise the constraints are
    * dropped, the table is rebuilt empty with a set/stop DATA step, and the constraints are
    * restored through call execute from the saved recreate text. The saved table is deleted at the
    * end.
    */
   public void truncate (CodegenRequest request) throws MdException {
     request.addSectionComment (DataTableCG.bundle.getString("DBMSSTORE.Truncate.msg.txt"));

     request.genPercentPutStatement (DataTableCG.bundle.getString("DBMSSTORE.Truncate.note.sasmacro"));

     String tmpPhysicalTablePathName = getDataLocation (request);
     String localTableName = PhysicalTableCG.getTableName (tmpPhysicalTablePathName);
     String libref = PhysicalTableCG.getLibref (tmpPhysicalTablePathName);
     StringBuffer tmpWarningString;
     List warningText;
     int i;
     // This work table holds the constraint rows between the PROC CONTENTS step and the final
     // delete.
     String constraintTableName = "work.etls_constraints";

     // The warning is split to LINE_LENGTH pieces. Each piece becomes a separate quoted string on
     // its own line, so the later put statement prints them one after another after WARNING:.
     warningText = request.splitString (DataTableCG.bundle.getString("DBMSSTORE.Truncate.Warning.msg.txt"), CodegenRequest.LINE_LENGTH, false);
     tmpWarningString = new StringBuffer();
     for (i = 0; i < warningText.size (); i++) {
    	 tmpWarningString.append ("\n    \" ").append ((String)warningText.get(i)).append ("\"");
     }
   
     // out2 writes integrity-constraint and index rows, including the recreate column that the
     // rebuild step replays.
     request.addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.Contents.msg.txt"))
            .addSourceCode (new StringBuffer().append("proc contents data = ")
  		                                     .append(tmpPhysicalTablePathName)
  		                                     .append("\n").toString())
            .addSourceCode (new StringBuffer().append("              out2 = ")
     		                                     .append(constraintTableName)
     		                                     .append(" \n").toString())
            .addSourceCode ("              noprint; \n")
            .addSourceCode ("run;\n\n");

     // The %if tests below read &etls_numRows as the number of rows in the constraint table.
     request.addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.GetNumConstraints.msg.txt"))
            .genGetNumRows (constraintTableName, false);
  
     // etls_primaryKey starts as NO and becomes YES only on a REFERENTIAL row, which also stops
     // the step. Index rows owned by constraints (ICOwn YES) are deleted from the saved table, so
     // the replay issues only the constraint definitions and not those indexes separately.
     request.addSourceCode ("%let etls_primaryKey = NO; \n\n")
            .addSourceCode ("%if (&etls_numRows gt 0) %then  \n")
            .addSourceCode ("%do;  ")
            .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.txt"))
            .addSourceCode ("\n")
            .indent()
            .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.FindConstraints.msg.txt"))
            .addSourceCode (new StringBuffer().append("data ").append(constraintTableName).append("; \n").toString())
            .indent()
            .addSourceCode (new StringBuffer().append("set ").append(constraintTableName).append("; \n").toString())
            .addSourceCode ("type = upcase(type); \n")
            .addSourceCode ("if (type eq \"REFERENTIAL\") then \n")
            .addSourceCode ("do; \n")
            .indent()
            .addSourceCode ("call symput(\"etls_primaryKey\", \"YES\"); \n")
            .addSourceCode ("stop; \n")
            .unIndent()
            .addSourceCode ("end; \n\n")
            .addCommentLine (DataTableCG.bundle.getString ("DBMSSTORE.Truncate.ConstraintIndex.msg.txt"))
            .addSourceCode ("if (type eq \"INDEX\" and ICOwn eq \"YES\") then \n")
            .indent()
            .addSourceCode ("delete; \n")
            .unIndent()
            .unIndent()
            .addSourceCode ("run; \n\n")
            .unIndent()
            .addSourceCode ("%end; ")
            .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.txt"))
            .addSourceCode ("\n")
            .addSourceCode ("%if (&etls_primaryKey eq YES) %then \n")
            .addSourceCode ("%do;  ")
            .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.HavePrimaryKey.msg.txt"))
            .addSourceCode ("\n")
            .indent()
            .addSourceCode ("data _null_; \n")
            .indent().addSourceCode (new StringBuffer().append("put \"WARNING:\"")
                                                       .append(tmpWarningString.toString())
                                                       .append("; \n").toString())
            .unIndent().addSourceCode ("run; \n\n")
            .addCommentLine(DataTableCG.bundle.getString("DBMSSTORE.Truncate.LogicallyDeleteRecords.msg.txt"))
            .addSourceCode ("proc sql; \n")
            .indent()
            .addSourceCode (new StringBuffer().append("delete * from ").append (tmpPhysicalTablePathName).append("; \n").toString())
            .unIndent()
            .addSourceCode ("quit; \n\n")
            .genRCSetCall ("&sqlrc")
            .unIndent ()
            .addSourceCode ("%end; ")
            .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.HavePrimaryKey.msg.txt"))
            .addSourceCode ("\n")
            .addSourceCode ("%else \n")
            .addSourceCode ("%do;  ")
            .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.DoeNotHavePrimaryKey.msg.txt"))
            .addSourceCode ("\n")
            .indent()
            .addSourceCode ("%if (&etls_numRows gt 0) %then \n")
            .addSourceCode ("%do;  ")
            .addCommentLine(DataTableCG.bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.txt"))
            .addSourceCode ("\n")
            .indent()
            .addCommentLine(DataTableCG.bundle.getString("DBMSSTORE.Truncate.DeleteConstraints.msg.txt"))
            .addSourceCode (new StringBuffer().append("proc datasets lib = ")
            		                          .append(libref)
            		                          .append(" nolist; \n").toString())
            .indent()
            .addSourceCode (new StringBuffer().append("modify ").append(localTableName).append("; \n").toString())
            .indent()
            .addSourceCode ("ic delete _all_; \n")
            .unIndent()
            .unIndent()
            .addSourceCode ("quit; \n\n")
            .unIndent()
            .addSourceCode ("%end; ")
            .addCommentLine(DataTableCG.bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.txt"))
            .addSourceCode ("\n")
            .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.PhysicallyDeleteRecords.msg.txt"))
            .addSourceCode (new StringBuffer().append("data ").append(tmpPhysicalTablePathName).append("; \n").toString())
            .indent()
            .addSourceCode (new StringBuffer().append("set ").append(tmpPhysicalTablePathName).append("; \n").toString())
            .addSourceCode ("stop; \n")
            .unIndent()
            .addSourceCode ("run; \n\n")
            .genRCSetCall ("&syserr")
            .addSourceCode ("%if (&etls_numRows gt 0) %then \n")
            .addSourceCode ("%do;  ")
            .addCommentLine(DataTableCG.bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.txt"))
            .addSourceCode ("\n")
            .indent()
            .addCommentLine(DataTableCG.bundle.getString("DBMSSTORE.Truncate.RecreateConstraints.msg.txt"))
            .addSourceCode ("data _null_; \n\n")
            .indent()
            .addSourceCode (new StringBuffer().append("set ").append(constraintTableName).append(" end=eof; \n\n").toString())
            .addSourceCode ("if _n_ eq 1 then \n")
            .addSourceCode ("do; \n\n")
            .indent()
            .addSourceCode (new StringBuffer().append("call execute(\"proc datasets lib = ")
            		                          .append(libref)
            		                          .append(" nolist;\"); \n").toString())
            .addSourceCode (new StringBuffer().append("call execute('   modify ").append(localTableName).append(";'); \n").toString())
            .unIndent()
            .addSourceCode ("end; \n\n")
            .addSourceCode ("call execute(\"      \" || recreate); \n\n")
            .addSourceCode ("if eof then \n")
            .indent()
            .addSourceCode ("call execute(\"quit;\"); \n\n")
            .unIndent()
            .unIndent()
            .addSourceCode ("run; \n\n")
            .genRCSetCall ("&syserr")
            .unIndent()
            .addSourceCode ("%end; ")
            .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.txt"))
            .addSourceCode ("\n").unIndent()
            .addSourceCode ("%end; ")
            .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.Truncate.DoeNotHavePrimaryKey.msg.txt"))
            .addSourceCode ("\n")
            .genTableDelete (constraintTableName);                
	} // END OF truncate ()


	/**
	 * Gets the table name, or an empty string if the table has none.
	 */
	public String getDataTableLabel () {
		// A null or all-blank name becomes the empty string. Any other name is returned as stored,
		// untrimmed.
		String tmpString = m_table.getName();

	    if ((tmpString == null) || (tmpString.trim().length () == 0)) {
		    tmpString = "";
	    }
	    return tmpString;
	} // END OF getDataTableLabel


    public boolean genRereadExposure (CodegenRequest request) throws MdException {
	    // This store reports false and writes nothing.
	    return false;
    } // END OF genRereadExposure
    
    public void genLibname (CodegenRequest request, boolean subquery) throws MdException {
    }
    
    /**
     * The empty string is returned as this store's null value text.
     */
    public String getDBNULL (CodegenRequest request) throws MdException {
        return "";
    }
} // END OF com.ralnoro.codegen.SAS
