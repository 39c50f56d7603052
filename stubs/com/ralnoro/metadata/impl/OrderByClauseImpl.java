// Stand-in for the metadata server's client model: a OrderByClause object.
package com.ralnoro.metadata.impl;

public class OrderByClauseImpl extends MdObjectImpl implements com.ralnoro.metadata.OrderByClause
{
}
