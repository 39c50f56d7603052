// Stand-in for the metadata server's client model: the PropertyType metadata type.
package com.ralnoro.metadata;

public interface PropertyType extends Root
{
	void setSQLType(int sqlType);
}
