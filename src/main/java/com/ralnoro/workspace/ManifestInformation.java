package com.ralnoro.workspace;

import com.ralnoro.codegen.CodegenRequest;

public class ManifestInformation
{
	private String m_version;

	public ManifestInformation()
	{
		// Implementation-Version of the jar that holds the code generator; none when run from classes
		m_version = CodegenRequest.class.getPackage().getImplementationVersion();
	}

	public String getLongVersion()
	{
		return m_version == null ? "" : m_version;
	}
}
