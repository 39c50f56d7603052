package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.Transfer;
import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

// Plug-in named by a step's CLASS property: the data transfer between servers.
public class SASDataTransfer implements ClassifierMapUtilityInterface
{
	public void executeUtility(CodegenRequest request, ClassifierMap classifierMap) throws MdException
	{
		Transfer.executeUtility(request, classifierMap);
	}
}
