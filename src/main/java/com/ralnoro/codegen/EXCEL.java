package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;

public class EXCEL extends DBMSSTORE
{
  public String getDBNULL(CodegenRequest paramCodegenRequest)
  {
    return "";
  }

  public void createIndexes(CodegenRequest paramCodegenRequest)
  {
  }

  public void dropIndexes(CodegenRequest paramCodegenRequest)
  {
  }

  public void queryIndexes(CodegenRequest paramCodegenRequest)
  {
  }

  public void truncate(CodegenRequest paramCodegenRequest)
    throws MdException
  {
    drop(paramCodegenRequest);
  }
}
