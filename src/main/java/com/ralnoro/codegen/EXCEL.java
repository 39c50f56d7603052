/*
 * Excel store variant: index operations do nothing, the DB null is empty, and truncation drops the
 * table.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;

public class EXCEL extends DBMSSTORE
{
  public String getDBNULL(CodegenRequest request)
  {
    return "";
  }

  public void createIndexes(CodegenRequest request)
  {
  }

  public void dropIndexes(CodegenRequest request)
  {
  }

  public void queryIndexes(CodegenRequest request)
  {
  }

  public void truncate(CodegenRequest request)
    throws MdException
  {
    // With no row-level truncate, the whole table is removed through the inherited drop.
    drop(request);
  }
}
