package com.ralnoro.codegen;

import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.plugins.PluginLoader;

public class EventCG extends CodeGenRoot
{
  private static CodegenResource bundle;

  static 
  {
    bundle = new CodegenResource(EventCG.class);
  }

  public void codeGen(CodegenRequest paramCodegenRequest)
    throws MdException
  {
     Event localEvent = (Event)getMetadataClass();

    if (paramCodegenRequest.onContextList(localEvent.getFQID()))
    {
       return;
    }
    paramCodegenRequest.addContextList(localEvent.getFQID());

    codeGenSelfOnly(paramCodegenRequest);
  }

  public void codeGenSelfOnly(CodegenRequest paramCodegenRequest)
    throws MdException
  {
    Event localEvent = (Event)getMetadataClass();
    TransformationStep localTransformationStep;
    if (localEvent.getTriggeringTransforms(false).size() > 0)
    {
      localTransformationStep = (TransformationStep)localEvent.getTriggeringTransforms(false).get(0);
      if (localTransformationStep.getIsUserDefined() == 0)
        generateCreationCode(paramCodegenRequest);
      else
        paramCodegenRequest.genUWC(localTransformationStep);

    }
    else
    {
      throw new CodegenException(bundle.messageString("EventCG.NoSyncSteps.msg.txt"));
    }
  }

  public void generateCreationCode(CodegenRequest paramCodegenRequest)
    throws MdException
  {
    TransformUtilityInterface localTransformUtilityInterface = null;
    Event localEvent = (Event)getMetadataClass();
    String pluginClass = CodeGenUtil.getPluginClass(localEvent);
    try
    {
      localTransformUtilityInterface = (TransformUtilityInterface)Class.forName(pluginClass, true, PluginLoader.getClassLoader()).newInstance();
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      if (localTransformUtilityInterface == null)
        throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", pluginClass));
    }
    catch (Exception localException)
    {
      System.out.println(localException);
      localException.printStackTrace();
      throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", pluginClass));
    }
    localTransformUtilityInterface.executeUtility(paramCodegenRequest, (TransformationStep)localEvent.getTriggeringTransforms(false).get(0));
  }
}
