// Stand-in for the SAS server's IOM interfaces: the file service of a workspace.
package com.ralnoro.iom.SAS;

public interface IFileService
{
	IFileref AssignFileref(String name, String engine, String path, String options, org.omg.CORBA.StringHolder fullName);

	void DeassignFileref(String name);
}
