/*
 * Entry point for DBMS load steps: codegen checks the map's sources and targets and rejects
 * external tables, then has the target table's generator emit the load.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

public class DBMSLoader {


  private  DBMSLoader(){};


  public static void codegen (CodegenRequest request, ClassifierMap cls) throws MdException
  {
    request.checkSourceAndTarget(cls);
    request.checkSourcesForExternalTable(cls);
    request.checkTargetsForExternalTable(cls);

    ((PhysicalTableCG)CodeGenUtil.getCodeGenClass(request.getTargetTable(cls))).load(request,cls);

  }


}
