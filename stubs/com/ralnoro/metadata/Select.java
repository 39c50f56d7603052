// Stand-in for the metadata server's client model: the Select metadata type.
package com.ralnoro.metadata;

public interface Select extends ClassifierMap
{
	OrderByClause getOrderByForSelect() throws MdException;
}
