package com.ralnoro.codegen;

import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.ServerSupport;

public class DeployedComponentCG extends CodeGenRoot
{
  private ServerSupport m_serverSupport;

  public DeployedComponentCG()
  {
     this.m_serverSupport = null;
  }

  public void access(CodegenRequest paramCodegenRequest)
    throws MdException
  {
     ServerContext localServerContext = setServerSupport(paramCodegenRequest);

    if (!paramCodegenRequest.onContextList(localServerContext.getFQID()))
    {
       paramCodegenRequest.addContextList(localServerContext.getFQID());
       paramCodegenRequest.addSourceCode(this.m_serverSupport.access());
    }
  }

  public void signoff(CodegenRequest paramCodegenRequest)
    throws MdException
  {
     ServerContext localServerContext = setServerSupport(paramCodegenRequest);

    if (!paramCodegenRequest.onContextList(localServerContext.getFQID()))
    {
       paramCodegenRequest.addContextList(localServerContext.getFQID());
       paramCodegenRequest.addSourceCode(this.m_serverSupport.signoff());
    }
  }

  public void startSubmit(CodegenRequest paramCodegenRequest)
    throws MdException
  {
     setServerSupport(paramCodegenRequest);

     paramCodegenRequest.addSourceCode(this.m_serverSupport.startSubmit());
  }

  public void endSubmit(CodegenRequest paramCodegenRequest)
    throws MdException
  {
     setServerSupport(paramCodegenRequest);

     paramCodegenRequest.addSourceCode(this.m_serverSupport.endSubmit());
  }

  public DeployedComponent getComputeHost(CodegenRequest paramCodegenRequest)
    throws MdException
  {
     setServerSupport(paramCodegenRequest);
    this.m_serverSupport.getHostName();

    return null;
  }

  public boolean checkLocal(CodegenRequest paramCodegenRequest)
    throws MdException
  {
     setServerSupport(paramCodegenRequest);
     return this.m_serverSupport.checkLocal();
  }

  private ServerContext setServerSupport(CodegenRequest paramCodegenRequest)
    throws MdException
  {
     ServerContext localServerContext = (ServerContext)getMetadataClass();

    if (this.m_serverSupport == null)
    {
       this.m_serverSupport = new ServerSupport(localServerContext, paramCodegenRequest.getCurrentServer());
    }
    return localServerContext;
  }

}
