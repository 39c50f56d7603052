/*
 * Default table code generator that other table generators extend. Here load and accessPath do
 * nothing, every data-location, schema-name and table-option getter returns an empty string, and
 * the deployment, library, host and schema-library lookups return null. Subclasses such as
 * ExternalTableCG replace only the parts they need.
 */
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
  /**
   * Message resource shared by all instances and built once in the static block below. It is keyed
   * on PhysicalTableCG's class, not on this class.
   */
  protected static CodegenResource bundle;
  /**
   * Holds a library and host pair for subclasses to fill; nothing in this class assigns it.
   */
  protected Deployment m_BestDeployment;
  protected static final String ADDITIONAL_OPTIONS = "AdditionalOptions";

  static 
  {
    bundle = new CodegenResource(PhysicalTableCG.class);
  }

  public DataTableCG()
  {
  }

  public void load(CodegenRequest request, ClassifierMap classifierMap)
    throws MdException
  {
  }

  public void accessPath(CodegenRequest request)
    throws MdException
  {
  }

  public String getDataLocation(CodegenRequest request, boolean targetDB)
    throws MdException
  {
    return "";
  }

  public String getDataLocation(CodegenRequest request)
    throws MdException
  {
    return "";
  }

  public String getDataLocation(CodegenRequest request, boolean targetDB, boolean quote)
    throws MdException
  {
    return "";
  }

  protected String getSchemaName(CodegenRequest request)
    throws MdException
  {
    return "";
  }

  public Deployment getBestDeployment(CodegenRequest request)
  {
    return null;
  }

  public SASLibrary getLibrary(CodegenRequest request)
  {
    return null;
  }

  /**
   * Two-argument host lookup; ExternalTableCG adds a separate one-argument overload rather than
   * overriding this one.
   */
  public DeployedComponent getHost(CodegenRequest request, List hosts)
  {
    return null;
  }

  public String getSourceTableOptions()
  {
    // Passes false, so a subclass that overrides only the boolean form also controls what this
    // no-argument call returns.
    return getSourceTableOptions(false);
  }

  public String getSourceTableOptions(boolean parenthesize)
  {
    return "";
  }

  public String getTargetTableOptions()
  {
    // Same delegation as the source variant: overriding getTargetTableOptions(boolean) changes
    // this result as well.
    return getTargetTableOptions(false);
  }

  public String getTargetTableOptions(boolean parenthesize)
  {
    return "";
  }

  public SASLibrary getSchemaLibrary(DatabaseSchema schema)
  {
    return null;
  }
}
