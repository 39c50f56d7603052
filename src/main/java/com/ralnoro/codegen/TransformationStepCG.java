/*
 * Generates code for one transformation step. codeGen skips a step whose FQID is already on the
 * context list, then records it as current. codeGenSelfOnly then runs each classifier map's
 * generator in order, or emits user-written code for a user-defined step without maps. When
 * process statistics are on, it brackets that output with start-time and statistics-table code.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TransformationActivity;
import com.ralnoro.metadata.TransformationStep;

/**
 * Code Gen for Step class.
 *
 */
public class TransformationStepCG extends CodeGenRoot {

  public void codeGen(CodegenRequest req) throws MdException { 
    TransformationStep thisClass = (TransformationStep)getMetadataClass();
    if (req.onContextList(thisClass.getFQID())) return;  
    req.addContextList(thisClass.getFQID());
    req.setCurrentTransformation(thisClass);
    codeGenSelfOnly(req);
    return;
  }


  public void codeGenSelfOnly(CodegenRequest req) throws MdException {
    TransformationStep thisClass = (TransformationStep)getMetadataClass();

    // sometimes the transformations are not loaded yet
    if (thisClass.getTransformations(false).getState() == 0) {
      // A list state of 0 means the step's transformations are not loaded yet, so they are fetched
      // before the size checks below.
      GetMetadataUtil.getTransformationStepMetadata(thisClass);
    }

    if (thisClass.getTransformations().size() > 1 && 
        thisClass.getIsActive() == 0) {
      // only do inactive steps if they are stand-alone.
      // (don't do inactive steps that contain several transformations)
      return;
    }

    String pstats = req.getGlobalData("Process Stats");

    // Requires a non-null "Process Stats" value; only "Y" enables the timing code.
    if (pstats.equals("Y"))
      req.addSourceCode("%let etls_stepStart").addSourceCode
        (" = %sysfunc(datetime(), datetime19.2); \n\n");

    AssociationList al = thisClass.getTransformations(false);
    int sourceSize = al.size();
    // A user-defined step (flag above 0) with no maps goes to the else branch; a non-user-defined
    // step with no maps just runs an empty loop.
    if (sourceSize > 0 || thisClass.getIsUserDefined() <= 0) {
    for (int i = 0; i < sourceSize; i++) {
      ClassifierMap childMetadata = (ClassifierMap)al.get(i);   // get the classifier map
      CodeGenUtil.getCodeGenClass(childMetadata).codeGen(req);
    }
    } else {
      // Support User-Written statements in the step as comments
      req.addStepComment(thisClass);
      req.genUWC(thisClass);
    }

    if (pstats.equals("Y")) {
      req.incrementProcessNumber();

      // get Job
      AssociationList activities = thisClass.getActivities(false);
      // Statistics are charged to the first job of the step's first activity.
      TransformationActivity ta = 
        (TransformationActivity)activities.get(0);
      AssociationList al2 = ta.getJobs(false);
      Job job = (Job)al2.get(0);

      req.genCreateProcessStatTable(job, thisClass, 
        "\"&etls_stepStart\"dt", "datetime()", "&trans_rc");
    }
    return;
  }

}
