package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.ServerSupport;

/**
 * The Transfer utility copies data from one server to another, using
 * proc upload or proc download inside a remote submit.
 * <p>
 * If neither the Repository-Of-Source nor the Repository-Of-Target is the
 * Server-of-Action, a connection to the Repository-Of-Source is made first
 * and the data is uploaded from there to the Repository-Of-Target.
 * <p>
 * However if the Repository of Source and Target reside on the
 * same server, then no transfer is done and a data step view
 * is generated instead.
 *
 */
public class Transfer {
  private static CodegenResource bundle = new CodegenResource(Transfer.class);
  private static final String TRANSFER_OPTIONS = "TransferOptions";

  private Transfer() {}

  public static void executeUtility(CodegenRequest req, ClassifierMap cMap) throws MdException {
    req.checkSourceAndTarget(cMap);
    req.checkTargetsForExternalTable(cMap);
    req.checkSourcesForExternalTable(cMap);
    TransformationStep currentTS = (TransformationStep)cMap.getSteps().get(0);
    AssociationList spList = currentTS.getPredecessorDependencies();
    StepPrecedence sp = null;
    // Only the first predecessor dependency is used; with none there is no following step to feed,
    // so generation stops with an error.
    if (spList.size() > 0) {
      sp = (StepPrecedence)spList.get(0);
    } else {
      CodegenException ce = new CodegenException(bundle.messageString("Transfer.NoTarget.msg.txt"));
      throw ce;
    }
    // The first successor of that dependency is taken as the step that consumes the transferred
    // table.
    TransformationStep nextTS = (TransformationStep)sp.getSuccessors().get(0);

    // consecutive transfers are not supported
    if (TransformationActivityCG.isTransferStep(nextTS)) {
      CodegenException ce = new CodegenException(bundle.messageString("Transfer.ConsecutiveTransfers.msg.txt"));
      throw ce;
    }
    ServerContext theSOA = req.getCurrentServer();
    ServerContext theROS = TransformationActivityCG.getPreviousServer(currentTS, theSOA);
    ServerContext theROT = TransformationActivityCG.getNextServer(currentTS, theSOA);
    String s_transferName = null;
    ServerSupport supportT = null;     
    ServerSupport supportR = null;   
 
    boolean doLSETUP = false;
    boolean clearTargetLibAccess;
    // Only 2 is ever tested below; the three transfer branches all leave it at 1.
    int serverScenario = 1;
    // 1 = default -- transfers between servers
    // 2 - transfer on same server

    DataTable sourceTable = req.getSourceTable(cMap);
    DataTable targetTable = req.getTargetTable(cMap);
    // The target must carry a library package before any library is looked up for it.
    if (targetTable.getTablePackages().size() == 0) {
      // Should have a library package element.
      throw new CodegenException(bundle.messageString("Transfer.NoLibraryForTable.msg.txt", currentTS));
    }
    // server the remote submit is started on, and the server it connects to
    ServerContext localServer;
    ServerContext remoteServer;
    SASLibrary theTarget;
    SASLibrary theSource;

    // The same-server test comes first, so when source, target and server of action are all one
    // server it is treated as scenario 2, not as a download.
    if (theROS.getId().equals(theROT.getId())) {
      // ----------------------------------------------------------------------
      // transfers between SAME servers, so no beginRSUBMIT and no TRANSFER
      // ----------------------------------------------------------------------
      serverScenario = 2;
      localServer = theSOA;
      remoteServer = theROT;
      theTarget = LibraryUtil.getLibrary(targetTable, localServer);
      theSource = LibraryUtil.getLibrary(sourceTable, remoteServer);
      clearTargetLibAccess = true;
      req.addCommentLine(bundle.messageString("Transfer.NoTransferPerformed.msg.txt"));
    } else if (theROT.getId().equals(theSOA.getId())) {
      // n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n  
      // Download from Remote Repository-Of-Source.
      // This is done in RSUBMIT of ROT going to ROS
      // n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n  
      remoteServer = theROS;
      localServer = theROT;
      s_transferName = "download";      
      theTarget = LibraryUtil.getLibrary(targetTable, localServer);
      theSource = LibraryUtil.getLibrary(sourceTable, remoteServer);
      clearTargetLibAccess = true;
    } else if (theROS.getId().equals(theSOA.getId())) {
      // n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n  
      // Upload to Remote Repository-Of-Target.
      // This is done in RSUBMIT of ROS going to ROT
      // n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n  
      remoteServer = theROT;
      localServer = theROS;
      s_transferName = "upload";      
      // theTarget and theSource are reversed for uploads:
      // theTarget holds the source library on the local server.
      theTarget = LibraryUtil.getLibrary(sourceTable, localServer);
      // For uploads, theSource holds the target table's library on the remote server.
      theSource = LibraryUtil.getLibrary(targetTable, remoteServer);
      clearTargetLibAccess = false;
    } else {
      // n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n  
      // Upload to Remote Repository-Of-Target.
      // This is done in RSUBMIT of SOA going to ROS, and from there
      // in RSUBMIT of ROS going to ROT
      // n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n-n  
      remoteServer = theROT;
      localServer = theROS;
      s_transferName = "upload";      
      // Neither end is the server of action, so an outer remote submit from it into the source
      // server wraps the whole upload; it is closed at the end of the method.
      doLSETUP = true;
      // theTarget and theSource are reversed for uploads:
      // theTarget holds the source library on the local server.
      theTarget = LibraryUtil.getLibrary(sourceTable, localServer);
      theSource = LibraryUtil.getLibrary(targetTable, remoteServer);
      clearTargetLibAccess = false;
    }
    // Now go generate the code.
    if (doLSETUP) {
      supportT = new ServerSupport(localServer, theSOA);
      // Connect from SOA to the local server
      req.addSourceCode(supportT.access());
      req.addSourceCode(supportT.startSubmit()).indent();
      req.addSourceCode(supportT.doReturnCodeSetup());
      // Later generated code runs on the local server, so the current server must match until the
      // outer submit is closed.
      req.setCurrentServer(localServer);
    }


    // In transfer scenarios the local library is accessed before connecting on; scenario 2 does
    // the same after the remote submit is opened.
    if (serverScenario != 2) {
      // Connect to the library on the local server
      req.addSourceCode(LibraryUtil.accessPath(theTarget, localServer));

      // Really delete the new table 
      if (clearTargetLibAccess) {
        req.genTableDelete(targetTable);
      }
    }


    // The indent opened here is undone just before endSubmit in both generation branches below.
    if (localServer != null) {
      supportR = new ServerSupport(remoteServer, localServer);
      req.addSourceCode(supportR.access());  // SYS.CONNECT to Remote Server
      req.addSourceCode(supportR.startSubmit()).indent();
      req.addSourceCode(supportR.doReturnCodeSetup());
      req.setCurrentServer(remoteServer);
    }


    if (serverScenario == 2) {
      // Connect to the Target Library
      req.addSourceCode(LibraryUtil.accessPath(theTarget, remoteServer));

      // Really delete the new table
      if (clearTargetLibAccess) {
        req.genTableDelete(targetTable);
      }
    }



    // Connect to the library on the remote server.
    req.addSourceCode(LibraryUtil.accessPath(theSource, remoteServer));
    // For uploads the target table lives on the remote server, so its delete can only be generated
    // after the remote library is accessed.
    if (clearTargetLibAccess) {
      // Old table was already deleted above
    } else {
      req.genTableDelete(targetTable);
    }
    // Sets &SYSLAST, which the data step or proc below reads as its input.
    req.genSyslast(cMap);



    // Only the proc upload or download path uses this option.
    String transferOption = 
       new OptionsPropertyHandler(currentTS).getSpecificOptionValue(TRANSFER_OPTIONS);

    String sourceOptions = 
      ((PhysicalTableCG)CodeGenUtil.getCodeGenClass(sourceTable)).
                                                 getSourceTableOptions(true);
    if (serverScenario == 2) {
      // ----------------------------------------------------------------------
      // same server, so just use data step instead of transferring over link
      // ----------------------------------------------------------------------
      String newSetData = 
        ((DataTableCG)CodeGenUtil.getCodeGenClass(targetTable)).getDataLocation(req);
      // Even in scenario 2 this runs inside the remote submit opened above, so endSubmit is still
      // required to close it.
      req.addSourceCode("data "+newSetData+" / view = "+newSetData+";\n").indent().
          addSourceCode("set &SYSLAST "+sourceOptions+";\n").unIndent().
          addSourceCode("run;\n").
          genRCSetCall("&syserr").unIndent().
          addSourceCode(supportR.endSubmit());
      req.setCurrentServer(localServer);
    } else if (localServer != null) {
      // ----------------------------------------------------------------------
      // different, so tell the server to transfer over the link
      // ----------------------------------------------------------------------
      String newSetData = 
        ((DataTableCG)CodeGenUtil.getCodeGenClass(targetTable)).getDataLocation(req);
      req.addSourceCode("proc "+s_transferName+" data = &SYSLAST "+sourceOptions+" \n").
          addSourceCode("     out = "+newSetData);
      // Null or empty transfer options are left out so the proc statement ends right after out=.
      if (transferOption != null && transferOption.length() > 0) {
        req.addSourceCode("\n").addSourceCode("     ").
            addSourceCode(transferOption);
      }
      req.addSourceCode(";\n");
      req.addSourceCode("run;\n");
      req.genRCSetCall("&syserr");
      req.unIndent();
      req.addSourceCode(supportR.endSubmit());
      req.setCurrentServer(localServer);
    }
    // Closes the outer submit and gives the server of action back as current server for the steps
    // that follow.
    if (doLSETUP) {
      req.unIndent();
      req.addSourceCode(supportT.endSubmit());  
      req.setCurrentServer(theSOA);
    }
    return;
  }

}
