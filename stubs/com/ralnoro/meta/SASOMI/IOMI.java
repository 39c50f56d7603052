// Stand-in for the metadata server's IOMI interface (the metadata handle); RepositoryOMI answers it from the repository file.
package com.ralnoro.meta.SASOMI;

public interface IOMI
{
	int GetMetadata(String inXml, org.omg.CORBA.StringHolder outXml, String reposid, int flags, String templates);
}
