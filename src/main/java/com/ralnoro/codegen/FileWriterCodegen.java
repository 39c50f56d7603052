/*
 * Generates SAS code that writes a source table out to an external file. codegen copies the
 * FileOptions option value into the target's model and maps columns into work.mapped. It then adds
 * the target's loader DATA step and a return-code call on &syserr, and sets the etls_ job-status
 * macro variables when the JobStatus global is Y. Last, genCodeConditionCheck wraps the first
 * step's condition events in a macro etls_writerCheck, which is defined and then called at once.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.OptionsPropertyHandler;

public class FileWriterCodegen {
	// The localized message resource.
	private static CodegenResource bundle = new CodegenResource(FileWriterCodegen.class);

	private static final String FILE_OPTION = "FileOptions";

	public static void codegen(CodegenRequest request, ClassifierMap cmap) throws MdException {

		request.checkSourceAndTarget(cmap);
		DataTable         source   = request.getSourceTable(cmap);
		ExternalTable     target   = request.getTargetExternalTable(cmap);
        ExternalTableCG   tableCG  = (ExternalTableCG)CodeGenUtil.getCodeGenClass(target); 
		
        boolean 		  usePropSet = true;
		OptionsPropertyHandler oph = new OptionsPropertyHandler(cmap);
		oph.setUsePropertySet(usePropSet);
		String fileOptions = oph.getSpecificOptionValue(FILE_OPTION);
		tableCG.getModel().setFileOptions(fileOptions);
		
		AutoExtract.columnMapping(  cmap, 
				                    request, 
				                    true, 
				                    target, 
				                    "work.mapped" );
		
		// The source is set before getLoaderDataStep is called, so the loader step is built once
		// the model holds both the file options and this source.
		tableCG.getModel().setClassifierSource((DataTable)cmap.getClassifierSources().get(0));
		request.addSourceCode( tableCG.getLoaderDataStep() );

		request.genRCSetCall( "&syserr" );
		if (request.getGlobalData("JobStatus").equals("Y") )
		{
			request.addCommentLine(bundle.getString("FileWriterCodegen.JobStatus.txt"));
			// The before count is always written as 0. Only the after count is computed, and only
			// when the source is a physical table.
			request.addSourceCode("%let etls_recordsBefore = 0; \n");

			// Job Status - Generate get number of rows if the source is a physical table,
			//			    otherwise initialize the %let variable to 0
			if (source instanceof PhysicalTable)
			{
				// get the number of rows into the global variable etls_recordsAfter
				request.addSourceCode("\n").genGetNumRows((PhysicalTable)source, "etls_recordsAfter");
			}
			else
			{
				request.addSourceCode("%let etls_recordsAfter = 0; \n");
			}

			String fileName = target.getOwningFile().getFileName();
			// Keeps the last 32 characters. For example, a 40-character file name becomes
			// fileName.substring(8).
			if ( fileName.length() > 32 )
			{
				fileName=fileName.substring(fileName.length() - 32);
			}
			// The name is escaped before it goes inside %nrquote(...), so macro characters in a
			// file name are not resolved.
			fileName = request.getEscapedMacroValue(fileName);
			request.addSourceCode("%let etls_table = %nrquote(").addSourceCode(fileName).addSourceCode(");\n");
			request.addSourceCode("%let etls_lib = ;\n\n");
		}

		genCodeConditionCheck(request,cmap);
		
	}

	public static void genCodeConditionCheck(CodegenRequest request,
			ClassifierMap cmap) throws MdException {

		// Only the first step returned by getSteps(false) is examined. If it has no triggered
		// events, no macro is generated at all.
		AssociationList triggeredEvents = ((TransformationStep)cmap.getSteps(false).get(0)).getTriggeredEvents();
		if (triggeredEvents.isEmpty()) {
			return;
		}

		// statement for a return code check
		request.addCommentLine(bundle.getString("FileWriterCodegen.RCCheck.msg.txt"));
		request.addSourceCode("%macro etls_writerCheck; \n\n").indent();

		// iterate through the triggered events
		for ( int itteration = 0; itteration < triggeredEvents.size(); itteration++ )
		{
			Event event = (Event)triggeredEvents.get( itteration );
			
			String role = event.getEventRole();
			// Events with any other role are skipped, so the macro body can end up empty.
			if ( role.equals("Condition1") || role.equals("Condition2") || role.equals("Condition3") )
			{
				// The trimmed condition text is emitted verbatim directly before %do;, and it is
				// followed by one action macro call for each set property.
				String condition = event.getCondition().trim();
				request.addSourceCode( condition + "\n" );
				request.addSourceCode("%do; \n\n").indent();
				
				// the actions come from the event's property sets
				AssociationList properties = event.getPropertySets();
				if ( properties.size() > 0 )
				{
					PropertySet propSet = CodeConditionOptionsUtil.getActionsPropertySet(event, true);

					AssociationList propertyList = propSet.getSetProperties();
					for ( int i = 0; i < propertyList.size(); i++ )
					{
						Property prop = (Property)propertyList.get(i);
						String macroCall = CodeConditionOptionsUtil.getActionMacroCall(prop);
						request.addSourceCode( macroCall );
					}
				}
				else 
				{
					// An event with a condition role but no property sets stops generation with an
					// error rather than emitting an empty %do block.
					throw new CodegenException(bundle.getString("ReturnCodeCheck.NoPropertySets.msg.txt"));
				}
				// Matches the indent() at the %do;, so each event's block leaves the indentation
				// where it started.
				request.unIndent().addSourceCode("%end; \n\n");
			}
		}

		// end and invoke the generated macro
		request.unIndent().addSourceCode("%mend etls_writerCheck; \n").addSourceCode( "%etls_writerCheck; \n\n" );
	}

}
