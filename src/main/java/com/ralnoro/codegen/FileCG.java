/*
 * Copies the text of a file stored on an application server into the generated source. The
 * request's AppServer is used when present; otherwise its WsAppServer is used. If the file
 * metadata names a deployed component, a new server of the same kind is created for that
 * ServerContext and released in the finally block. The AppServer path assigns a fileref and reads
 * a text stream in batches of 10000 lines, while the WsAppServer path reads the whole file in one
 * call.
 */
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

  public void codeGen(CodegenRequest request)
    throws MdException
  {
    readRemoteFile(request, (File)getMetadataClass());
  }

  public void readRemoteFile(CodegenRequest request, File file)
    throws MdException
  {
    // true when the server was created here and must be released afterwards
    boolean ownServer = false;
    String fileName = file.getFileName();
    AppServer appServer = null;
    WsAppServer wsAppServer = null;
    boolean useWsAppServer = false;
    ITextStream textStream = null;
    try
    {
       AssociationList deployedComponents = file.getDeployedComponents();

      appServer = request.getAppServer();
      // Decided once and never changed; it selects the reading path and also the cleanup branch.
      useWsAppServer = appServer == null;

      if (useWsAppServer)
        wsAppServer = request.getWsAppServer();
    if (deployedComponents.size() > 0)
    {
      ownServer = true;
      ServerContext serverContext = (ServerContext)deployedComponents.get(0);
      String mdHost = serverContext.getFQID();

      if (!useWsAppServer)
        appServer = new AppServer(mdHost);
      else
        wsAppServer = WsAppServer.createAppServer(serverContext);
    }
    else if ((useWsAppServer) && (wsAppServer == null))
    {
      // Without a deployed component, the WsAppServer path needs one from the request, or
      // generation stops here.
      throw new CodegenException(bundle.messageString("FileCG.NoServer.msg.txt", fileName));
    }

    if (!useWsAppServer)
    {
      try
      {
         // The file is given the fileref TempFileRef on the DISK engine and opened for reading;
         // 32767 is the record length passed to OpenTextStream.
         textStream = appServer.makeConnection().FileService().AssignFileref("TempFileRef", "DISK", fileName, "", new StringHolder("test")).OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 32767);

         Long linesPerRead = new Long(10000);
          LongSeqHolder lineFlags = new LongSeqHolder();
          StringSeqHolder lines = new StringSeqHolder();
          boolean moreLines = true;
           while (moreLines)
           {
              // A read shorter than the batch size ends the loop. For example, 25000 lines take
              // reads of 10000, 10000 and 5000, while exactly 10000 lines take a second read that
              // returns none.
              textStream.ReadLines(linesPerRead.intValue(), lineFlags, lines);
              if (lines.value.length < linesPerRead.intValue())
              {
                 moreLines = false;
              }

              for (int i = 0; i < lines.value.length; i++)
              {
                 // Each line is followed by its own newline, so line breaks are kept in the
                 // generated code.
                 request.addSourceCode(lines.value[i]);
                 request.addSourceCode("\n");
              }
           }
      }

      catch (Exception e)
      {
         // Any failure while assigning, opening or reading is reported as a missing file, and the
         // original exception is not kept.
         throw new CodegenException(bundle.messageString("FileCG.NoFile.msg.txt", fileName));
      }
    }
    else
    {
      try
      {
        wsAppServer.open();

        String fileContents = wsAppServer.readFile(fileName);

        request.addSourceCode(fileContents);

      }
      catch (WsAppServerFailException e)
      {
        // Unlike the earlier no-server message, this one is built without the file name.
        throw new CodegenException(bundle.messageString("FileCG.NoServer.msg.txt"));
      }
    }
    }
    catch (GenericError e)
    {
       // GenericError is rethrown as a CodegenException that carries only its message.
       throw new CodegenException(e.getMessage());
    }
    finally
    {
       try
       {
          // Failures from Close, including a stream that was never opened, are ignored so that the
          // server release below still runs.
          textStream.Close();
       }
       catch (Exception e)
       {
       }
       finally
       {
          try
          {
             // The server is released and its reference cleared; any error during release is
             // swallowed.
             if (ownServer)
             {
                if (!useWsAppServer)
                {
                   appServer.termAppServer();

                   appServer = null;
                }
                else
                {
                   wsAppServer.dispose();

                   wsAppServer = null;
                }
             }
          }
          catch (Exception e)
          {
          }
       }
    }
  }
}
