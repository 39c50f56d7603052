package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.DataValidation;
import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

// Plug-in named by a step's CLASS property: the Data Validation transformation.
public class SASDataValidation implements ClassifierMapUtilityInterface
{
	public void executeUtility(CodegenRequest request, ClassifierMap classifierMap) throws MdException
	{
		DataValidation.executeUtility(request, classifierMap);
	}
}
