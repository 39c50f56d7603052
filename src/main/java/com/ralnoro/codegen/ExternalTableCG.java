package com.ralnoro.codegen;

import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.metadata.EFIDataModel;

public class ExternalTableCG extends DataTableCG 
{
  private EFIDataModel m_EFIModel;

  public ExternalTableCG()
  {
     m_EFIModel = null;
  }

  public void generateSASTable(CodegenRequest paramCodegenRequest, String paramString)
    throws MdException
  {
    if (m_EFIModel == null)
    {
      setupModel();
    }

    ServerContext localServerContext1 = (ServerContext)m_EFIModel.getAppServerDC();
    ServerContext localServerContext2 = paramCodegenRequest.getAppServerContext();

    // a view cannot be used when the table lives on a different application server
    if ((localServerContext1 != null) && ((localServerContext2 == null) || !localServerContext2.getFQID().equals(localServerContext1.getFQID())))
    {
      if (m_EFIModel.isCreateView())
      {
        m_EFIModel.setCreateView(false);
      }
    }
    paramCodegenRequest.genTableDelete(paramString).addCommentLine(bundle.getString("ExternalTableCG.comment.msg.txt")).addSourceCode(m_EFIModel.getDataStep(paramString)).genRCSetCall("&syserr");

    if (m_EFIModel.isSpecialCharactersInColumnNamesEnabled())
    {
      paramCodegenRequest.setGlobalData("ValidVarName", "ANY");
    }
  }

  public DeployedComponent getHost(CodegenRequest paramCodegenRequest)
    throws MdException
  {
    if (m_EFIModel == null)
    {
      setupModel();
    }
    DeployedComponent localDeployedComponent = m_EFIModel.getAppServerDC();

    if (localDeployedComponent == null)
    {
      ServerContext localServerContext = paramCodegenRequest.getAppServerContext();

      if (localServerContext == null)
      {
        throw new CodegenException(bundle.getString("ExternalTableCG.NoHost.msg.txt"));
      }

      localDeployedComponent = localServerContext;
    }
    return localDeployedComponent;
  }

  private void setupModel()
    throws MdException
  {
    ExternalTable localExternalTable = (ExternalTable)getMetadataClass();
    EFIDataModel localEFIDataModel = new EFIDataModel();
    localEFIDataModel.setExternalTable(localExternalTable);
    localEFIDataModel.setPFDpopulatedStore(true);
    localEFIDataModel.populateStore();
    this.m_EFIModel = localEFIDataModel;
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
