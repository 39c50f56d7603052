package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.SyncStep;

/** Code Generation Synchronization step implementation class.
 * Performs the code generation for a Synchronization step. */
public class SyncStepCG
    extends CodeGenRoot {

    /** Process a Synchronization step unless it was already
     * processed in this request. */
    public void codeGen(CodegenRequest gen)
    throws MdException {
       SyncStep synStep = (SyncStep)getMetadataClass();
       // The step is registered before generating, so a second visit in the same request returns
       // immediately.
       if (gen.onContextList(synStep.getFQID())) {
          return;
       }

       gen.addContextList(synStep.getFQID());

       // set the current transformation step
       gen.setCurrentTransformation(synStep);
        // generate the transform
       codeGenSelfOnly(gen);
    }

   /** Method to code generate just the Synchronization objects.
    * Will only process the first triggered event. */
   public void codeGenSelfOnly(CodegenRequest gen)
   throws MdException
   {
		SyncStep synStep = (SyncStep)getMetadataClass();
		AssociationList events;

        // If the triggered-event list reports state 0, the step metadata is loaded before the
        // checks below.
        if (synStep.getTriggeredEvents(false).getState()==0) {
           GetMetadataUtil.getTransformationStepMetadata(synStep);
        }
		// Ensure the synchronization step is flagged as
		// active and processed for inclusion.
		if (synStep.getIsActive()==0) {
			// Inactive steps produce no code at all, not even the step comment.
			return;
		}
        // emit step comment first in any processing
        gen.addStepComment(synStep);
        
		// is this step user defined
		if( synStep.getIsUserDefined() > 0 )
		{
            gen.genUWC( synStep );
        }
		else
		{
			events = synStep.getTriggeredEvents();
            // generated only a single event (if a trigger)
			if(events.size() > 0)
			{
                // Only the first triggered event is generated; any others are ignored.
                Event event = (Event) events.get(0);
                CodeGenUtil.getCodeGenClass(event).codeGen(gen);
			}
		}
   }
}
