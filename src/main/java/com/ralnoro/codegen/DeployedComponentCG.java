/*
 * Writes server-session code for a component whose metadata is a ServerContext, delegating the
 * actual text to a ServerSupport. The ServerSupport is created on the first call, using that
 * call's request, and then reused. access and signoff guard with the context's FQID on the
 * request's context list, so within one request only the first of the two emits code for a given
 * context. startSubmit and endSubmit add code on every call.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.ServerSupport;

public class DeployedComponentCG extends CodeGenRoot
{
  /**
   * Stays null until setServerSupport runs, then stays bound to the current server of the first
   * request seen, even if a later request names another server.
   */
  private ServerSupport m_serverSupport;

  public DeployedComponentCG()
  {
     this.m_serverSupport = null;
  }

  public void access(CodegenRequest request)
    throws MdException
  {
     ServerContext serverContext = setServerSupport(request);

    // The same list entry guards signoff too, so after access has run for this context, signoff
    // emits nothing in the same request.
    if (!request.onContextList(serverContext.getFQID()))
    {
       request.addContextList(serverContext.getFQID());
       request.addSourceCode(this.m_serverSupport.access());
    }
  }

  public void signoff(CodegenRequest request)
    throws MdException
  {
     ServerContext serverContext = setServerSupport(request);

    if (!request.onContextList(serverContext.getFQID()))
    {
       request.addContextList(serverContext.getFQID());
       request.addSourceCode(this.m_serverSupport.signoff());
    }
  }

  public void startSubmit(CodegenRequest request)
    throws MdException
  {
     setServerSupport(request);

     request.addSourceCode(this.m_serverSupport.startSubmit());
  }

  public void endSubmit(CodegenRequest request)
    throws MdException
  {
     setServerSupport(request);

     request.addSourceCode(this.m_serverSupport.endSubmit());
  }

  /**
   * Creates the ServerSupport if needed and then returns null whatever the host name is.
   */
  public DeployedComponent getComputeHost(CodegenRequest request)
    throws MdException
  {
     setServerSupport(request);
    this.m_serverSupport.getHostName();

    return null;
  }

  public boolean checkLocal(CodegenRequest request)
    throws MdException
  {
     setServerSupport(request);
     return this.m_serverSupport.checkLocal();
  }

  /**
   * Casts the metadata to ServerContext, so a non-ServerContext component fails here. It returns
   * the context even when the ServerSupport already existed, because callers need its FQID.
   */
  private ServerContext setServerSupport(CodegenRequest request)
    throws MdException
  {
     ServerContext serverContext = (ServerContext)getMetadataClass();

    if (this.m_serverSupport == null)
    {
       this.m_serverSupport = new ServerSupport(serverContext, request.getCurrentServer());
    }
    return serverContext;
  }

}
