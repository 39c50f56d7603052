package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.TransformationStep;

public class WorkTableCG extends PhysicalTableCG {
	
	private static final String WORK_LIBRARY = "Temp Work Library";
	private static final String TRANSFER_ROLE = "SASDATATRANSFER";

	/**
	 * Each call creates a new work library and adds it to the parent's table packages.
	 */
	public static void getWorkLib(CodegenRequest request, Deployment deployment, PhysicalTable parent)
			throws MdException {
		
		// create a temp SASLibrary object, that refers to the work libref
		SASLibrary workLib = (SASLibrary)MdObjectFactory.createComplexMetadataObject(
			parent.getObjectStore(), 
			null, // don't put the work library on a metadata repository. 
			// we just want to reuse the deployment and SASLibraryCG.
			// the constant WORK_LIBRARY is used as the metadata name of the library
			WORK_LIBRARY, 
			"SASLibrary",
			parent.getRepositoryID());
		workLib.setLibref("work");
		workLib.setIsPreassigned(1);
		parent.getTablePackages().add(workLib);
		
		// determine the deployment, which is where the code is submitted
		if (deployment == null) {
			// When no deployment is passed, this assumes the parent's codegen class is
			// WorkTableCG; any other class makes the cast fail.
			WorkTableCG workCG = (WorkTableCG) CodeGenUtil.getCodeGenClass( parent);
			deployment = workCG.getBestDeployment(request);
		}
		deployment.setLibrary(workLib);
		
		// next get the DeployedComponent that "hosts" the deployment
		DeployedComponent host = WorkTableCG.getDataHost(request, parent);
		deployment.setHost(host);
		
		// also put the host on the DeployedComponents association of the library
		workLib.setDeployedComponents(new AssociationList("DeployedComponents", host));

	}
	
	/**
	 * Picks the component that hosts the table's data from the first target classifier map's first
	 * step, or from the successor of that step's first predecessor dependency. An empty lookup
	 * becomes a CodegenException.
	 */
	public static DeployedComponent getDataHost(CodegenRequest request, PhysicalTable table)
			throws MdException {

		DeployedComponent dataHost = null;
	    // Each errorKey assignment comes before the lookup it describes, so an
	    // ArrayIndexOutOfBoundsException from an empty list reports the lookup that failed.
	    String errorKey = "WorkTableCG.NoTargetClassifierMaps.msg.txt";
		AssociationList classMaps = table.getTargetClassifierMaps(false);
		try {
			ClassifierMap cMap = (ClassifierMap) classMaps.get(0);
			AssociationList steps = cMap.getSteps(false);
			// start with the first step of the target classifier map
	        TransformationStep step = (TransformationStep) steps.get(0);
	        String tRole = step.getTransformRole().toUpperCase();
	        // Uppercasing plus indexOf makes this a case-insensitive substring test, so any role
	        // containing SASDATATRANSFER counts as a transfer.
	        if (tRole.indexOf(TRANSFER_ROLE) == -1) {
	        	// not a data transfer step: use the step's own compute location
	            errorKey = "WorkTableCG.NoComputeLocations.msg.txt";
	        	AssociationList hosts = step.getComputeLocations();
	        	if (hosts.size() > 0) {
	        	    dataHost = (DeployedComponent) hosts.get(0);
	            }
	            else {
	                // fall back to the request's app server context
	                dataHost = request.getAppServerContext();
	            }
	        }
	        else {
	        	// a data transfer step: look at the successor of its first predecessor dependency
	            errorKey = "WorkTableCG.NoPredecessorDependencies.msg.txt";
	        	AssociationList predecs = step.getPredecessorDependencies();
	        	StepPrecedence pDep = (StepPrecedence) predecs.get(0);
	            errorKey = "WorkTableCG.NoSuccessors.msg.txt";
	        	AssociationList succs = pDep.getSuccessors();
	        	TransformationStep sStep = (TransformationStep) succs.get(0);
		        tRole = sStep.getTransformRole().toUpperCase();
		        // When the successor is also a transfer step, neither step gives a compute
		        // location, so the app server context is used.
		        if (tRole.indexOf(TRANSFER_ROLE) > -1) {
	                dataHost = request.getAppServerContext();
		        }
		        else {
		            errorKey = "WorkTableCG.NoClassifierMaps.msg.txt";
		        	AssociationList maps = sStep.getTransformations();
			        cMap = (ClassifierMap) maps.get(0);
		            errorKey = "WorkTableCG.NoComputeLocations.msg.txt";
		        	dataHost = (DeployedComponent) cMap.getComputeLocations().get(0);
		        }
	        }
		}
		catch (ArrayIndexOutOfBoundsException ae) {
			throw new CodegenException(DataTableCG.bundle.getString(errorKey));
		}
	    return dataHost;
	}
	
}
