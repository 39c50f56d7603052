// Stand-in for the metadata server's client model: the WorkTable metadata type.
package com.ralnoro.metadata;

public interface WorkTable extends PhysicalTable
{

}
