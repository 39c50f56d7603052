package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ExternalTableLoaderCG;
import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

// Plug-in named by a step's CLASS property: the External Table Loader.
public class SASExternalTableLoader implements ClassifierMapUtilityInterface
{
	public void executeUtility(CodegenRequest request, ClassifierMap classifierMap) throws MdException
	{
		ExternalTableLoaderCG.codegen(request, classifierMap);
	}
}
