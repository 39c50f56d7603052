/*
 * Generates SAS code that loads a table from an external file. The external source is first
 * written to a generated work table in the target's library, and AutoExtract.columnMapping then
 * maps that work table onto the target. When columnMapping returns false, the target is deleted
 * and the work table is renamed to the target's name instead.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.workspace.TransformUtil;

public class FileReaderCodegen {
	// The localized message resource.
	private static CodegenResource bundle = new CodegenResource(FileReaderCodegen.class);

	private FileReaderCodegen() {
	}

	public static void executeUtility(CodegenRequest request, ClassifierMap cmap) throws MdException {

		request.checkSourceAndTarget(cmap);
		request.checkTargetsForExternalTable(cmap);

		// Only the first classifier source is used. It must be an ExternalTable, because its code
		// generator is cast to ExternalTableCG below.
		DataTable source = (DataTable)cmap.getClassifierSources().get(0);
		if (!(source instanceof ExternalTable)) {
			throw new CodegenException(bundle.getString("ExternalTableReaderCodegen.SourceNotExternalTable.msg.txt"));
		}

		DataTable target         = request.getTargetTable(cmap);
		String    targetTableR   = ((DataTableCG)CodeGenUtil.getCodeGenClass(target)).getDataLocation(request);
		// The work table takes the target's libref because the PROC DATASETS CHANGE step below
		// renames a member only within the one library named in lib=.
		String    workTableName  = PhysicalTableCG.getLibref(targetTableR)+"."+TransformUtil.createWorkTableName();
		ExternalTableCG tableCG  = (ExternalTableCG)CodeGenUtil.getCodeGenClass(source); 
		
		tableCG.generateSASTable(request, workTableName);
		
		if ( ! AutoExtract.columnMapping(  cmap, 
					                       request, 
					                       true, 
					                       targetTableR, 
					                       workTableName, 
					                       tableCG.getSourceTableOptions(),
					                       source,
					                       target,  
					                       tableCG.getModel().isCreateView() ) ) {
			// Replace the target table with the work table
			request.genTableDelete(targetTableR);
			String targetTableName = PhysicalTableCG.getTableName(targetTableR);
			String workTableNoLib  = PhysicalTableCG.getTableName(workTableName);
			// Emits, for example, proc datasets lib = L nolist nowarn memtype = (data view);
			// change W = T; run; where L is the target's libref, W is the work table's name
			// without its libref and T is the target's table name.
			request.addSourceCode("proc datasets lib = "
						+ PhysicalTableCG.getLibref(targetTableR)
						+ " nolist nowarn memtype = (data view);\n")
					.indent()
					.addSourceCode("change ")
					.addSourceCode(workTableNoLib)
					.addSourceCode(" = ")
					.addSourceCode(targetTableName)
					.addSourceCode(";")
				.unIndent()
				.addSourceCode("\nrun;\n\n");
		}
		
	}

}
