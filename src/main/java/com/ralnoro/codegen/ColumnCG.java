/*
 * Generates SAS text for the column bound as this generator's metadata object: its name, quoted
 * when required, and its attribute clauses. The name methods require a non-blank SAS column name,
 * and attribute and format work goes to the request's SASCodeGeneration.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.MdException;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.SASCodeGeneration;

public class ColumnCG  extends CodeGenRoot
{

	private static CodegenResource bundle = new CodegenResource(com.ralnoro.codegen.ColumnCG.class);


	public String getColumnName(CodegenRequest request) throws MdException {
		return getColumnName(request,false);
	}
	/**
	 * Quotes only when the request has quoting on, passing quoteAnyway through to DBMSNamesUtil. A
	 * null or blank name throws.
	 */
	public String getColumnName(CodegenRequest request , boolean quoteAnyway) throws MdException
	{

		Column column = (Column)this.getMetadataClass();
		
		String columnName = column.getSASColumnName();
		
		if (columnName == null || columnName.trim().length() == 0)
		{
			throw new CodegenException (bundle.getString("ColumnCG.MissingColumnName" + ".msg.txt"));
		}
		
		if (request.getQuoting())
		{
			columnName = DBMSNamesUtil.getQuotedString(columnName, quoteAnyway);
		}		
		return columnName;
		
	}


		/**
		 * Quotes when any of the Case, SpecChar, prevCase or prevSpecChar global values is Y,
		 * regardless of the request's quoting setting. All four values must be set, because
		 * equalsIgnoreCase is called on each.
		 */
		public String getColumnNamePrev(CodegenRequest request, boolean quoteAnyway) throws MdException
	{

		Column column = (Column)this.getMetadataClass();

		String columnName = column.getSASColumnName();

		String cPrev = request.getGlobalData("prevCase");
		String spCprev = request.getGlobalData("prevSpecChar");


		String cNext = request.getGlobalData("Case");
		String spCNext = request.getGlobalData("SpecChar");

		if (columnName == null || columnName.trim().length() == 0)
		{
			throw new CodegenException (bundle.getString("ColumnCG.MissingColumnName" + ".msg.txt"));
		}
		if (cNext.equalsIgnoreCase("Y") || spCNext.equalsIgnoreCase("Y") || cPrev.equalsIgnoreCase("Y") || spCprev.equalsIgnoreCase("Y")){
		columnName = DBMSNamesUtil.getQuotedString(columnName, quoteAnyway);
		}

		return columnName;

	}

	public String getColumnAttrib(CodegenRequest request) throws MdException {
		return getColumnAttrib(request,true,true);
	}
	

	public String getColumnAttrib(CodegenRequest request, boolean bWrapWithProcSql, boolean wantAttribName) throws MdException
	{
		return this.getAttrib(request,true,bWrapWithProcSql,wantAttribName);
	}

	public String getSelectAttrib(CodegenRequest request, boolean bWrapWithProcSql, boolean wantAttribName) throws MdException
	{
		return this.getAttrib(request,false,bWrapWithProcSql,wantAttribName);
	}

	/**
	 * getName is true for column attributes and false for select attributes, and the third
	 * argument passed on is always false.
	 */
	public String getAttrib(CodegenRequest request, boolean getName, boolean bWrapWithProcSql, boolean wantAttribName) throws MdException
	{
		SASCodeGeneration sasCodeGeneration = request.getSASCodeGeneration();
	
		Column column = (Column)this.getMetadataClass();
		
	    return sasCodeGeneration.getAttrib (column, getName, false , bWrapWithProcSql, wantAttribName, request.getQuoting());

	}


	public String makeFormatName(CodegenRequest request , String sasFormattedString, String prefix) throws MdException
	{
		SASCodeGeneration sasCodeGeneration = request.getSASCodeGeneration();
		return sasCodeGeneration.makeFormatName(sasFormattedString, prefix);
	}

}
