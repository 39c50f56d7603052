package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

/**
 * Implemented by transformation plugin classes to generate the SAS code
 * for a ClassifierMap.
 */

public interface ClassifierMapUtilityInterface {

	// method template for returning SAS code
	public void executeUtility(CodegenRequest request, ClassifierMap classifierMap) throws MdException;
	
}
