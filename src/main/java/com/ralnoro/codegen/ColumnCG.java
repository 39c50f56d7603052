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
	public String getColumnName(CodegenRequest request , boolean quoteAnyway) throws MdException
	{

		Column cls = (Column)this.getMetadataClass();
		
		String temp = cls.getSASColumnName();
		
		if (temp == null || temp.trim().length() == 0)
		{
			throw new CodegenException (bundle.getString("ColumnCG.MissingColumnName" + ".msg.txt"));
		}
		
		if (request.getQuoting())
		{
			temp = DBMSNamesUtil.getQuotedString(temp, quoteAnyway);
		}		
		return temp;
		
	}


		public String getColumnNamePrev(CodegenRequest request, boolean quoteAnyway) throws MdException
	{

		Column cls = (Column)this.getMetadataClass();

		String temp = cls.getSASColumnName();

		String cPrev = request.getGlobalData("prevCase");
		String spCprev = request.getGlobalData("prevSpecChar");


		String cNext = request.getGlobalData("Case");
		String spCNext = request.getGlobalData("SpecChar");

		if (temp == null || temp.trim().length() == 0)
		{
			throw new CodegenException (bundle.getString("ColumnCG.MissingColumnName" + ".msg.txt"));
		}
		if (cNext.equalsIgnoreCase("Y") || spCNext.equalsIgnoreCase("Y") || cPrev.equalsIgnoreCase("Y") || spCprev.equalsIgnoreCase("Y")){
		temp = DBMSNamesUtil.getQuotedString(temp, quoteAnyway);
		}

		return temp;

	}

	public String getColumnAttrib(CodegenRequest request) throws MdException {
		return getColumnAttrib(request,true,true);
	}
	

	public String getColumnAttrib(CodegenRequest request, boolean bWrapWithProcSql, boolean wantAttribName) throws MdException
	{
		String retVal = this.getAttrib(request,true,bWrapWithProcSql,wantAttribName);
		return retVal;
	}

	public String getSelectAttrib(CodegenRequest request, boolean bWrapWithProcSql, boolean wantAttribName) throws MdException
	{
		return this.getAttrib(request,false,bWrapWithProcSql,wantAttribName);
	}

	public String getAttrib(CodegenRequest request, boolean getName, boolean bWrapWithProcSql, boolean wantAttribName) throws MdException
	{
		SASCodeGeneration sasCodeGeneration = request.getSASCodeGeneration();
	
		Column cls = (Column)this.getMetadataClass();
		
	    return sasCodeGeneration.getAttrib (cls, getName, false , bWrapWithProcSql, wantAttribName, request.getQuoting());

	}


	public String makeFormatName(CodegenRequest request , String sasFormattedString, String prefix) throws MdException
	{
		SASCodeGeneration sasCodeGeneration = request.getSASCodeGeneration();
		return sasCodeGeneration.makeFormatName(sasFormattedString, prefix);
	}

}
