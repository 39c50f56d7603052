/*
 * Base generator that stores its metadata object in a public field; both generation methods are
 * empty, so calling them on this class produces nothing.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.CMetadata;

public class CodeGenRoot implements CodeGenInterface
{
    /**
     * Public, so callers can also set it directly without setMetadataClass; null until set.
     */
    public CMetadata	m_Metadata				= null;


	public CMetadata getMetadataClass()
	{
		return m_Metadata;
	}

	public void setMetadataClass(CMetadata theNewClass)
    {
    	m_Metadata = theNewClass;
    }
    
	public void codeGen(CodegenRequest theRequest) throws com.ralnoro.metadata.MdException
    {
    }
    
	public void codeGenSelfOnly(CodegenRequest theRequest) throws com.ralnoro.metadata.MdException
    {
    }
}
