package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

public class ExternalTableLoaderCG
{
  public static void codegen(CodegenRequest paramCodegenRequest, ClassifierMap paramClassifierMap)
    throws MdException
  {
    paramCodegenRequest.checkSourceAndTarget(paramClassifierMap);
    ExternalTableCG localExternalTableCG = (ExternalTableCG)CodeGenUtil.getCodeGenClass(paramCodegenRequest.getTargetExternalTable(paramClassifierMap));

    // makes sure the model is set up before the loader step is read
    localExternalTableCG.getModel();
    paramCodegenRequest.addSourceCode(localExternalTableCG.getLoaderDataStep());
  }
}
