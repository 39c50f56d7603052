/*
 * Contract that returns the code-generation transform object for a given class name.
 */
package com.ralnoro.codegen;

public interface CodegenUtilityInterface
{
	Object getCodegenTransform(String className);
}
