/*
 * Produces DB2 code whose index query reads syscat.indexes and its indname and tabname columns, in
 * the same shape as the sysibm variant.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;

public class DB2UNXPC extends DBMSSTORE
{

	/**
	 * Unquoted names are upper-cased before the catalog comparison, and an empty table name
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
	    	request.indent()
	      		.addSourceCode ("from connection to " + this.getNickname() + " \n")
	        		.addSourceCode ("( \n")
	        					.indent()
							.addSourceCode ("select indname as idxname, \n")
							.addSourceCode ("       tabname as tabname \n")
						.indent()
							.addSourceCode ("from syscat.indexes \n")
						.indent()
							.addSourceCode ("where tabname = '" + tbl + "' \n")
				   .unIndent().unIndent().unIndent()	
				   	.addSourceCode ("); \n")
				   	.unIndent();
	    }
	    else
	    {
	      throw (new CodegenException(DataTableCG.bundle.getString("DBMSSTORE.NoTableReference" + ".msg.txt")));
	    }
  }
}
