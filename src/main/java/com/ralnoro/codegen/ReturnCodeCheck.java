/*
 * Writes a macro named etls_rcCheck that, for each event a job step triggers, emits the event's
 * condition text followed by a %do block of that event's action macro calls, then calls the macro
 * right after defining it. A step with no triggered events produces no output at all. Otherwise
 * system options are written first, then the macro body, built by appending to the request's
 * source with matched indent and unIndent calls.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.SyncStep;

public class ReturnCodeCheck {

    public static void executeUtility(CodegenRequest request, SyncStep jobStep) 
    throws MdException {
	int i, j;
	
	String tmpString;
    AssociationList eventList = jobStep.getTriggeredEvents();
	Event event;

	AssociationList actionList;
	Property action, abortAction;

	if (eventList.size() <= 0) {
	   return;
	}
	    
	request.genSystemOptions(jobStep);
    request.addSourceCode ("%macro etls_rcCheck; \n\n").indent();

	for (i = 0; i < eventList.size(); i++) {
		event = (Event) eventList.get(i);
		tmpString = event.getCondition();

		// The trimmed condition text is written verbatim just before %do;, so the block runs under
		// whatever test that text expresses.
		request.addSourceCode (tmpString.trim())
		       .addSourceCode ("\n")
               .addSourceCode ("%do;").indent();
	    if (event.getPropertySets().size() > 0) {
			 // The true flag is passed unchanged to the helper that returns this event's action
			 // property set.
			 actionList = CodeConditionOptionsUtil.getActionsPropertySet (event, true).getSetProperties();
			 abortAction = null;
	  		 // The abort action is always generated last.
	  		 for (j = 0; j < actionList.size(); j++) {
	   		 	 action = (Property) actionList.get(j);
	   		 	 // Actions are matched by default value. An Abort action is held back and written
	   		 	 // after every other action call. If several actions have that value, only the
	   		 	 // last one seen is written.
	   		 	 if ( action.getDefaultValue().equals("Abort")) {
		   		 	 abortAction = action;
	  		     } else {
	  		    	tmpString = CodeConditionOptionsUtil.getActionMacroCall(action);  
	  		    	request.addSourceCode ("\n")
	  		    	       .addSourceCode (tmpString);
	  		     }
	  		 }
	  		 if (abortAction != null) {
				 tmpString = CodeConditionOptionsUtil.getActionMacroCall(abortAction);
				 request.addSourceCode ("\n")
				        .addSourceCode (tmpString);
	  		 }
	        } else {
	        	// Any event without property sets aborts generation, after earlier events' code
	        	// has already been appended to the request.
	        	throw new CodegenException (bundle.getString("ReturnCodeCheck.NoPropertySets.msg.txt"));
	        }
	        request.unIndent().addSourceCode ("%end; \n");
		}

        // The unIndent here balances the indent opened after %macro. The trailing call runs the
        // macro where it is defined.
        request.addSourceCode ("\n")
               .unIndent().addSourceCode ("%mend etls_rcCheck; \n")
               .addSourceCode ("%etls_rcCheck; \n\n");
     
    } // END OF executeUtility ()



    static private CodegenResource bundle = 
    	new CodegenResource (ReturnCodeCheck.class);

} // END OF com.ralnoro.codegen.ReturnCodeCheck
