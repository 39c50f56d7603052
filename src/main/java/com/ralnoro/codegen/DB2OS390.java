/*
 * Produces DB2 code that reads the sysibm catalog: a pass-through fragment listing a table's
 * indexes and the connect statement built from the library's connection options.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdModelUtil;

public class DB2OS390 extends DBMSSTORE
{


	/**
	 * Appends a from connection to nickname ( select ... from sysibm.sysindexes where tbname =
	 * 'TBL' ); fragment. Unquoted names are upper-cased to match how DB2 stores them in its
	 * catalog. The four indent calls are balanced by four unIndent calls, and an empty table name
	 * throws.
	 */
	public void queryIndexes(CodegenRequest request) throws MdException
	{
		String tbl = PhysicalTableCG.getTableName(this.getDataLocation(request,false,false));
	
	    if (tbl != null && tbl.length() != 0) 
	    {
	    	if (!request.getQuoting())
	    	{
	    		tbl = tbl.toUpperCase();
	    	}
	        	request.indent().addSourceCode ("from connection to " + this.getNickname() + "\n")
	        		.addSourceCode ("( \n")
	        					.indent()
							.addSourceCode ("select name as idxname, \n")
							.addSourceCode ("       tbname as tabname \n")
						.indent()
							.addSourceCode ("from sysibm.sysindexes \n")
						.indent()
							.addSourceCode ("where tbname = '" + tbl + "' \n")
				   .unIndent().unIndent().unIndent()	
				   	.addSourceCode ("); \n")
				   	.unIndent();
	    }
	    else
	    {
	      throw (new CodegenException(DataTableCG.bundle.getString("DBMSSTORE.NoTableReference" + ".msg.txt")));
	    }
  }

	/**
	 * Emits connect to nickname ( options );, leaving the parentheses empty when the library has
	 * no options. A failure while reading the options is rethrown with its message appended, and a
	 * null nickname also throws.
	 */
	public void genConnect(CodegenRequest request)
	{
		String strConn = new String("");
		String optStatements = "";
		
		try
		{
			optStatements = MdModelUtil.getConnectionOptions(this.getBestDeployment(request).getLibrary());
		}
		catch(Exception e)
		{
			throw new com.ralnoro.codegen.CodegenException(DataTableCG.bundle.getString("DBMSSTORE.NoConnectionInfo" + ".msg.txt")
				+ " " + e.getMessage());
		}
		
		if (m_Nick ==null){
		
		throw new com.ralnoro.codegen.CodegenException(DataTableCG.bundle.getString("DBMSSTORE.NoLibraryEngine" + ".msg.txt"));
		}

		
		
		request.addSourceCode ("connect to "  + m_Nick + "\n")
			.addSourceCode ("( \n").indent();
		if (optStatements.length() > 0 )
		{
			request.addSourceCode (optStatements +  "\n");
			
		}
		request.unIndent()
			.addSourceCode ("); \n\n");

	}



}
