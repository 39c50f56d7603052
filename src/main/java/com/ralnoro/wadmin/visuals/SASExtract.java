/*
 * Stateless adapter that hands the request and classifier map unchanged to Extract.executeUtility,
 * so any MdException it raises reaches the caller.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.Extract;
import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

// Plug-in named by a step's CLASS property: the Extract transformation.
public class SASExtract implements ClassifierMapUtilityInterface
{
	public void executeUtility(CodegenRequest request, ClassifierMap classifierMap) throws MdException
	{
		Extract.executeUtility(request, classifierMap);
	}
}
