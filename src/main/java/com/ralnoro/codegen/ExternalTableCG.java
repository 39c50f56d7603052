/*
 * Generates code for an external file-backed table through an EFIDataModel. The model is built
 * from the ExternalTable metadata the first time any public method needs it and is then cached.
 * generateSASTable writes a delete of the target, a comment, the model's data step and a
 * return-code call. getHost prefers the model's application server and falls back to the request's
 * server context.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.metadata.EFIDataModel;

public class ExternalTableCG extends DataTableCG 
{
  /**
   * Cached model, filled by setupModel and then shared by every later call on this instance.
   */
  private EFIDataModel m_EFIModel;

  public ExternalTableCG()
  {
     m_EFIModel = null;
  }

  public void generateSASTable(CodegenRequest request, String tableName)
    throws MdException
  {
    if (m_EFIModel == null)
    {
      setupModel();
    }

    // Cast to ServerContext; this may be null, and in that case the view setting below is left
    // untouched.
    ServerContext tableServer = (ServerContext)m_EFIModel.getAppServerDC();
    ServerContext requestServer = request.getAppServerContext();

    // a view cannot be used when the table lives on a different application server
    if ((tableServer != null) && ((requestServer == null) || !requestServer.getFQID().equals(tableServer.getFQID())))
    {
      // This changes the cached model, so view creation stays off for every later call on this
      // instance.
      if (m_EFIModel.isCreateView())
      {
        m_EFIModel.setCreateView(false);
      }
    }
    // The order of the chain matters: the old table is deleted, a comment is added, the data step
    // runs, and then the return code is set from &syserr.
    request.genTableDelete(tableName).addCommentLine(bundle.getString("ExternalTableCG.comment.msg.txt")).addSourceCode(m_EFIModel.getDataStep(tableName)).genRCSetCall("&syserr");

    if (m_EFIModel.isSpecialCharactersInColumnNamesEnabled())
    {
      // Sets the global ValidVarName option to ANY so that column names containing special
      // characters are accepted.
      request.setGlobalData("ValidVarName", "ANY");
    }
  }

  /**
   * One-argument overload, separate from DataTableCG's getHost(request, List).
   */
  public DeployedComponent getHost(CodegenRequest request)
    throws MdException
  {
    if (m_EFIModel == null)
    {
      setupModel();
    }
    DeployedComponent host = m_EFIModel.getAppServerDC();

    if (host == null)
    {
      // Fallback used only when the model names no application server; with neither one available,
      // generation fails.
      ServerContext appServerContext = request.getAppServerContext();

      if (appServerContext == null)
      {
        throw new CodegenException(bundle.getString("ExternalTableCG.NoHost.msg.txt"));
      }

      host = appServerContext;
    }
    return host;
  }

  private void setupModel()
    throws MdException
  {
    ExternalTable externalTable = (ExternalTable)getMetadataClass();
    EFIDataModel model = new EFIDataModel();
    model.setExternalTable(externalTable);
    // Both settings are applied before populateStore, so the store is filled with the external
    // table already attached.
    model.setPFDpopulatedStore(true);
    model.populateStore();
    this.m_EFIModel = model;
  }

  public EFIDataModel getModel()
    throws MdException
  {
    if (m_EFIModel == null)
    {
      setupModel();
    }
    return this.m_EFIModel;
  }

  public String getLoaderDataStep()
    throws MdException
  {
    if (m_EFIModel == null)
    {
      setupModel();
    }
    return this.m_EFIModel.getLoaderDataStep().toString();
  }
}
