/*
 * Contract for code generators: each holds a CMetadata object through a getter and setter and
 * generates code for a CodegenRequest through two methods.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.CMetadata;

public interface CodeGenInterface
{
	public abstract CMetadata getMetadataClass();
	public abstract void setMetadataClass( CMetadata theNewClass );
	public abstract void codeGen( CodegenRequest theRequest ) throws com.ralnoro.metadata.MdException;
	public abstract void codeGenSelfOnly( CodegenRequest theRequest ) throws com.ralnoro.metadata.MdException;
}
