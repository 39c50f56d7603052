// Stand-in for the SAS server's IOM interfaces: a workspace of the SAS server (LocalWorkspace serves this machine).
package com.ralnoro.iom.SAS;

public interface IWorkspace
{
	IFileService FileService();
}
