// Stand-in for the metadata server's client model: the ExternalTable metadata type.
package com.ralnoro.metadata;

public interface ExternalTable extends DataTable
{
	File getOwningFile() throws MdException;
}
