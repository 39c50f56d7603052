package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;

/**
 * SQL Server code generation. Indexes are listed and dropped through the connection named by
 * getNickname().
 */
public class SQLSVR extends DBMSSTORE {

   /**
    *  Construct a SQLSVR object.
    */
   public SQLSVR() {
	   super();
   }


   /** 
    *  Generate the code that reads the names of all indexes currently 
    *  on a SQL Server table through the pass-through connection.
    *  
    *  <p>Valid method only within a PROC SQL step.
    *
    *  <p>Method Generated code needs to have the following code
    *  surrounding it in order to build a table to process indexes
    *  on a table via a DATA Step.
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
   public void queryIndexes (CodegenRequest r)
   throws MdException
   {
	   String tmpPhysicalTablePathName;
	   String schemaName;
	   String tableName;

       tmpPhysicalTablePathName = getDataLocation (r, false, false);
       tableName = PhysicalTableCG.getTableName (tmpPhysicalTablePathName);

	   // A table name is required because the index query names the table explicitly.
	   if (tableName == null || tableName.length() == 0) {
           // No table reference.
           throw new CodegenException(DataTableCG.bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
	   }
	   // "schema.table" is split at the first dot and the schema is double-quoted. For example,
	   // "dbo.Sales" gives schema "dbo" in quotes and table "Sales". A leading dot is not split.
	   if (tableName.indexOf ('.') > 0) {
	       schemaName = new String (new StringBuffer().append("\"")
	                                                  .append(tableName.substring(0, tableName.indexOf('.')))
	                                                  .append("\"").toString()); 
	       tableName  = new String (tableName.substring(tableName.indexOf('.') + 1));
	   } else {
	       schemaName = new String ("");
	   }

	   // The indents and unindents are balanced, so the caller's indentation is unchanged.
	   r.indent ()
	    .addSourceCode ("from \n")
	    .addSourceCode ("( \n")
	    .indent()
	    .addSourceCode ("select distinct trim(index_name) as idxname, \n")
	 	.addSourceCode ("       trim(table_name) as tabname \n")
	 	.indent ()
		.addSourceCode (new StringBuffer().append("from connection to ")
		                                  .append(getNickname())
		                                  .append("\n").toString())
	    .indent()
		.addSourceCode (new StringBuffer().append("(DBMS::Indexes (\"\", \"")
				                          .append(schemaName.trim())
				                          .append("\", \"")
				                          .append(tableName.trim())
				                          .append("\"))\n").toString())
		.unIndent ()
	    .unIndent ()
	    .unIndent ()
	    .addSourceCode (");\n")
	    .unIndent ();
   } // END OF queryIndexes


   /**
    *  Generates SAS code to drop a single index on a SQL Server table.
    *
    *  <p>The looping is controlled by dropIndexes ().
    *
    *  @see #dropIndexes(CodegenRequest)
    *  @throws MdException if a Metadata failure occurs.
    */
   public void dropSingleIndex (CodegenRequest r) throws MdException {
	   // Both names come from the loop's macro variables and are trimmed and double-quoted.
	   r.addSourceCode (new StringBuffer().append("drop index \"%trim(&etls_indexTable)\".\"%trim(&etls_indexName)\"\n").toString());
   } // END OF dropSingleIndex ()


   /**
    *  Generates SAS code to drop all indexes on a SQL Server table.
    *
    *  <p>The generated code loops over the queried indexes and 
    *  drops each one using dropSingleIndex ().
    *
    *  @see #dropSingleIndex(CodegenRequest)
    *  @throws MdException if a Metadata failure occurs.
    */
   public void dropIndexes(CodegenRequest request) throws MdException {
	   // The work table is deleted before the query, so no earlier rows are read, and again after
	   // the loop, so nothing is left behind.
	   String indexes = "work.etls_indexes";
     
	   request.addSectionComment (DataTableCG.bundle.getString("DBMSSTORE.DropIndex.msg.txt"));
     
	   request.genPercentPutStatement (DataTableCG.bundle.getString("DBMSSTORE.DropIndex.note.sasmacro"));
	   request.genTableDelete (indexes);
	   request.addSourceCode ("proc sql; \n\n")
	          .indent();

	   genConnect (request);

       request.addSourceCode ("reset noprint; \n\n")
			  .addSourceCode (new StringBuffer().append("create table ").append(indexes).append(" as \n").toString())
			  .indent()
			  .addSourceCode ("select tabname length=100, \n")
			  .addSourceCode ("       idxname length=100 \n");
     
       // queryIndexes supplies the from clause and must follow the select column list above.
       queryIndexes (request);

       // The loop count comes from &sqlObs of the create table. Each pass reads rows n to n+1, and
       // select into keeps row n.
       request.addSourceCode ("\n")
              .unIndent()
              .addSourceCode ("%let etls_numIndex = &sqlObs; \n")
              .genPercentPutStatement (DataTableCG.bundle.getString("DBMSSTORE.NumberIndexes.msg.sasmacro"))
              .addSourceCode ("\n")
              .addSourceCode ("%do etls_indexCount = 1 %to &etls_numIndex; \n\n")
              .indent()
              .addSourceCode ("select idxname, tabname into :etls_indexName , :etls_indexTable \n")
  	          .indent()
              .addSourceCode (new StringBuffer().append("from ").append(indexes).append("\n").toString())
              .addSourceCode ("        (firstobs = &etls_indexCount \n")
              .addSourceCode ("         obs = %eval(&etls_indexCount + 1)); \n\n")
              .unIndent()
              .genPercentPutStatement (DataTableCG.bundle.getString("DBMSSTORE.DropSingleIndex.msg.sasmacro")) 
              .addSourceCode ("\n");

	   // Begin, end and commit wrap each drop, so every index is dropped as its own executed
	   // statement inside the loop.
	   genExecuteBegin (request, "");

	   dropSingleIndex (request);

	   genExecuteEnd (request, "");

	   genExecuteCommit (request, "");

	   request.addSourceCode ("\n")
	          .unIndent()
              .addSourceCode ("%end;  ")
	          .addCommentLine (DataTableCG.bundle.getString("DBMSSTORE.IndexDoLoop.msg.txt"));

	   // The connection is closed after the loop and before quit.
	   genDisconnect (request);

	   request.addSourceCode ("\n")
	          .unIndent()
	          .addSourceCode ("quit; \n\n")
	          .genRCSetCall ("&sqlrc");
	   request.genTableDelete (indexes);
   } // END OF dropIndexes ()


} // END OF com.ralnoro.codegen.SQLSVR
