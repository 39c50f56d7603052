/*
 * Generates code for an Event from the first of its triggering transformation steps. codeGen skips
 * an event already on the request's context list and then calls codeGenSelfOnly. If the step's
 * getIsUserDefined() is 0, a plugin class named by CodeGenUtil.getPluginClass is loaded and its
 * executeUtility runs on that step. Otherwise request.genUWC emits the step's code. An event with
 * no triggering step raises CodegenException.
 */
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

  public void codeGen(CodegenRequest request)
    throws MdException
  {
     Event event = (Event)getMetadataClass();

    // Records the FQID after the check, so each event is generated at most once per request.
    if (request.onContextList(event.getFQID()))
    {
       return;
    }
    request.addContextList(event.getFQID());

    codeGenSelfOnly(request);
  }

  public void codeGenSelfOnly(CodegenRequest request)
    throws MdException
  {
    Event event = (Event)getMetadataClass();
    TransformationStep triggeringStep;
    if (event.getTriggeringTransforms(false).size() > 0)
    {
      // Only the first triggering step is used; generateCreationCode fetches the same first
      // element again.
      triggeringStep = (TransformationStep)event.getTriggeringTransforms(false).get(0);
      if (triggeringStep.getIsUserDefined() == 0)
        generateCreationCode(request);
      else
        request.genUWC(triggeringStep);

    }
    else
    {
      throw new CodegenException(bundle.messageString("EventCG.NoSyncSteps.msg.txt"));
    }
  }

  public void generateCreationCode(CodegenRequest request)
    throws MdException
  {
    TransformUtilityInterface transformUtility = null;
    Event event = (Event)getMetadataClass();
    String pluginClass = CodeGenUtil.getPluginClass(event);
    try
    {
      // Loads and initialises the plugin through PluginLoader's class loader. newInstance needs a
      // public no-argument constructor, and the cast requires TransformUtilityInterface; a failed
      // cast lands in the generic catch below.
      transformUtility = (TransformUtilityInterface)Class.forName(pluginClass, true, PluginLoader.getClassLoader()).newInstance();
    }
    catch (ClassNotFoundException classNotFoundException)
    {
      // When forName throws, the assignment never completed, so transformUtility is null and this
      // always throws.
      if (transformUtility == null)
        throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", pluginClass));
    }
    catch (Exception exception)
    {
      // Any other failure is printed and then reported with the same message as a missing class.
      System.out.println(exception);
      exception.printStackTrace();
      throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", pluginClass));
    }
    transformUtility.executeUtility(request, (TransformationStep)event.getTriggeringTransforms(false).get(0));
  }
}
