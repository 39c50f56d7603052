package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

public class ExternalTableLoaderCG
{
  public static void codegen(CodegenRequest request, ClassifierMap classifierMap)
    throws MdException
  {
    request.checkSourceAndTarget(classifierMap);
    // The target must map to ExternalTableCG, or this cast throws ClassCastException.
    ExternalTableCG tableCG = (ExternalTableCG)CodeGenUtil.getCodeGenClass(request.getTargetExternalTable(classifierMap));

    // makes sure the model is set up before the loader step is read
    tableCG.getModel();
    request.addSourceCode(tableCG.getLoaderDataStep());
  }
}
