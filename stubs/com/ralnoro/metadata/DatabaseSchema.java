// Stand-in for the metadata server's client model: the DatabaseSchema metadata type.
package com.ralnoro.metadata;

public interface DatabaseSchema extends RelationalSchema
{

}
