package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.ReturnCodeCheck;
import com.ralnoro.codegen.TransformUtilityInterface;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.SyncStep;

// Plug-in named by an event's CLASS property: the return-code check of a sync step.
public class SASReturnCodeCheck implements TransformUtilityInterface
{
	public void executeUtility(CodegenRequest request, CMetadata metadataClass) throws MdException
	{
		ReturnCodeCheck.executeUtility(request, (SyncStep)metadataClass);
	}
}
