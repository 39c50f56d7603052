package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DatabaseSchema;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.SASLibrary;

import java.util.List;

public class DataTableCG extends CodeGenRoot implements TableCGInterface
{
  protected PhysicalTable m_table;
  protected static CodegenResource bundle;
  protected Deployment m_BestDeployment;
  protected static final String ADDITIONAL_OPTIONS = "AdditionalOptions";

  static 
  {
    bundle = new CodegenResource(PhysicalTableCG.class);
  }

  public DataTableCG()
  {
  }

  public void load(CodegenRequest paramCodegenRequest, ClassifierMap paramClassifierMap)
    throws MdException
  {
  }

  public void accessPath(CodegenRequest paramCodegenRequest)
    throws MdException
  {
  }

  public String getDataLocation(CodegenRequest paramCodegenRequest, boolean paramBoolean)
    throws MdException
  {
    return "";
  }

  public String getDataLocation(CodegenRequest paramCodegenRequest)
    throws MdException
  {
    return "";
  }

  public String getDataLocation(CodegenRequest paramCodegenRequest, boolean paramBoolean1, boolean paramBoolean2)
    throws MdException
  {
    return "";
  }

  protected String getSchemaName(CodegenRequest paramCodegenRequest)
    throws MdException
  {
    return "";
  }

  public Deployment getBestDeployment(CodegenRequest paramCodegenRequest)
  {
    return null;
  }

  public SASLibrary getLibrary(CodegenRequest paramCodegenRequest)
  {
    return null;
  }

  public DeployedComponent getHost(CodegenRequest paramCodegenRequest, List paramList)
  {
    return null;
  }

  public String getSourceTableOptions()
  {
    return getSourceTableOptions(false);
  }

  public String getSourceTableOptions(boolean paramBoolean)
  {
    return "";
  }

  public String getTargetTableOptions()
  {
    return getTargetTableOptions(false);
  }

  public String getTargetTableOptions(boolean paramBoolean)
  {
    return "";
  }

  public SASLibrary getSchemaLibrary(DatabaseSchema paramDatabaseSchema)
  {
    return null;
  }
}
