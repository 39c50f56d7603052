package com.ralnoro.codegen;

import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;

/** SYBASE DBMS specific methods. */
public class SYBASE extends DBMSSTORE {

    public SYBASE() {
        super();
    	setClusterWord("CLUSTERED");
    }
    
    /** SYBASE specific method to query for indexes.
     * Query looks like :
     * from 
     * (
     *   select distinct compress (table_name || '.' || index_name) as idxname, 
     *          table_name as tabname
     *   from connection to etls255 
     *   (DBMS::Indexes("", "dbowner", "mytable"))
     * );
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
       String dbName = "";
       // If the name has a dot after its first character, the part before the first dot becomes
       // the owner argument, wrapped in double quotes, and the rest becomes the table. For
       // example, "dbo.orders" gives owner dbo and table orders. With no dot, or a leading dot,
       // the owner stays empty.
       if (tableName.indexOf('.') > 0) {
          dbName = new String ("\"" + tableName.substring
              (0, tableName.indexOf('.')) + "\"");
          tableName = new String (tableName.substring
              (tableName.indexOf('.') + 1));
       }
       // Four indents are matched by four unIndents, so the caller's indent level is the same
       // after this method as before.
       gen
          .indent()
             .addSourceCode("from \n")
             .addSourceCode("( \n")
          .indent()
          .addSourceCode("select distinct compress (table_name || '.' || index_name) as idxname, \n")
          .addSourceCode("       table_name as tabname \n")
          .indent()
             .addSourceCode("from connection to " + getNickname() + "\n")
          .indent()
             .addSourceCode
             ("(DBMS::Indexes (\"\", \"" + dbName.trim() + "\", \"" + tableName.trim() + "\"))\n")
          .unIndent()
       .unIndent()
       .unIndent()
          .addSourceCode(");\n").unIndent();
    }
	
	/**
     * SYBASE specific method to drop given index.
     */
    public void dropSingleIndex(CodegenRequest gen)
    throws MdException
    {
		// The index name comes from the etls_indexName macro variable at run time, not from
		// metadata, and no table name is added.
		gen.addSourceCode("drop index &etls_indexName \n");
	}
	
    /** 
     * SYBASE specific method to get a the index name to use in code.
     * @return String
     */
    public String getIndexName(CodegenRequest gen, Index indexMD)
    throws MdException
    {
       String indexName = ((IndexCG)
       CodeGenUtil.getCodeGenClass(indexMD)).getIndexName(gen, true);
       if (indexName==null || indexName.length()==0) {
          throw new CodegenException(DataTableCG.bundle.getString(
             "DBMSSTORE.IndexNameUndefined.msg.txt"));
       }
       // Only a name starting with a single quote is changed: every single quote becomes a double
       // quote, so 'my idx' becomes "my idx".
       if (indexName.startsWith("'")) {
        indexName = indexName.replaceAll("'","\"");
       }
       return indexName;
    }
	
	/** SYBASE specific code generation for deleting all records. */
  public void genDeleteAll(CodegenRequest gen)
  throws MdException
  {
     String tableName = PhysicalTableCG.getTableName
        (getDataLocation(gen, true, true));
     if (tableName==null || tableName.length()==0) {
        throw new CodegenException(DataTableCG.bundle.getString(
          "DBMSSTORE.NoTableReference.msg.txt"));
     }
     // All rows are removed with truncate table, using the target-side location.
     gen.addSourceCode("truncate table " + tableName + "\n");
  }
	
}
