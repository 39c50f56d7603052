package com.ralnoro.codegen;

import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.File;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import org.omg.CORBA.StringHolder;

public class FileCG extends CodeGenRoot
{
  private static CodegenResource bundle;

  static 
  {
    bundle = new CodegenResource(FileCG.class);
  }

  public void codeGen(CodegenRequest paramCodegenRequest)
    throws MdException
  {
    readRemoteFile(paramCodegenRequest, (File)getMetadataClass());
  }

  public void readRemoteFile(CodegenRequest paramCodegenRequest, File paramFile)
    throws MdException
  {
    // true when the server was created here and must be released afterwards
    boolean ownServer = false;
    String fileName = paramFile.getFileName();
    AppServer localAppServer = null;
    WsAppServer localWsAppServer = null;
    boolean useWsAppServer = false;
    ITextStream localITextStream = null;
    try
    {
       AssociationList localAssociationList = paramFile.getDeployedComponents();

      localAppServer = paramCodegenRequest.getAppServer();
      useWsAppServer = localAppServer == null;

      if (useWsAppServer)
        localWsAppServer = paramCodegenRequest.getWsAppServer();
    if (localAssociationList.size() > 0)
    {
      ownServer = true;
      ServerContext localServerContext = (ServerContext)localAssociationList.get(0);
      String mdHost = localServerContext.getFQID();

      if (!useWsAppServer)
        localAppServer = new AppServer(mdHost);
      else
        localWsAppServer = WsAppServer.createAppServer(localServerContext);
    }
    else if ((useWsAppServer) && (localWsAppServer == null))
    {
      throw new CodegenException(bundle.messageString("FileCG.NoServer.msg.txt", fileName));
    }

    if (!useWsAppServer)
    {
      try
      {
         localITextStream = localAppServer.makeConnection().FileService().AssignFileref("TempFileRef", "DISK", fileName, "", new StringHolder("test")).OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 32767);

         Long localLong = new Long(10000);
          LongSeqHolder localLongSeqHolder = new LongSeqHolder();
          StringSeqHolder localStringSeqHolder = new StringSeqHolder();
          boolean moreLines = true;
           while (moreLines)
           {
              localITextStream.ReadLines(localLong.intValue(), localLongSeqHolder, localStringSeqHolder);
              if (localStringSeqHolder.value.length < localLong.intValue())
              {
                 moreLines = false;
              }

              for (int i = 0; i < localStringSeqHolder.value.length; i++)
              {
                 paramCodegenRequest.addSourceCode(localStringSeqHolder.value[i]);
                 paramCodegenRequest.addSourceCode("\n");
              }
           }
      }

      catch (Exception localException)
      {
         throw new CodegenException(bundle.messageString("FileCG.NoFile.msg.txt", fileName));
      }
    }
    else
    {
      try
      {
        localWsAppServer.open();

        String fileContents = localWsAppServer.readFile(fileName);

        paramCodegenRequest.addSourceCode(fileContents);

      }
      catch (WsAppServerFailException localWsAppServerFailException)
      {
        throw new CodegenException(bundle.messageString("FileCG.NoServer.msg.txt"));
      }
    }
    }
    catch (GenericError localGenericError)
    {
       throw new CodegenException(localGenericError.getMessage());
    }
    finally
    {
       try
       {
          localITextStream.Close();
       }
       catch (Exception localException)
       {
       }
       finally
       {
          try
          {
             if (ownServer)
             {
                if (!useWsAppServer)
                {
                   localAppServer.termAppServer();

                   localAppServer = null;
                }
                else
                {
                   localWsAppServer.dispose();

                   localWsAppServer = null;
                }
             }
          }
          catch (Exception localException1)
          {
          }
       }
    }
  }
}
