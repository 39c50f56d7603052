package com.ralnoro.codegen;

import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.workspace.DBMSNamesUtil;

/**
 * <code>IndexCG</code> code generation for index metadata.
 */
public class IndexCG extends CodeGenRoot {

    // The localized message resource.
    private static CodegenResource bundle = new CodegenResource(IndexCG.class);

    /* This method assumes that the table on which this index is
       defined is a physical table.
     */
    public String getIndexName(CodegenRequest r) throws MdException {
        // Defaults forceQuotes to false.
        return getIndexName(r,false);
    }

    /**
     * Throws when the name is null or blank, or when no owning physical table exists. These checks
     * run before quoting. forceQuotes has an effect only when the request has quoting on;
     * otherwise the name is returned unchanged.
     */
    public String getIndexName(CodegenRequest r, boolean forceQuotes) throws MdException {

        Index model = (Index)getMetadataClass();
        String indexName   = model.getName();

        // Make sure the index name is not null or empty.
        if ((indexName == null) || (indexName.trim().length() == 0))
            throw new CodegenException(bundle.getString("IndexCG.MissingIndexName.msg.txt"));

        // Make sure this index is associated with a physical table.
        PhysicalTable ptable = model.getOwningPhysicalTable();
        if (ptable  == null)
            throw new CodegenException(bundle.getString("IndexCG.MissingIndexTable.msg.txt"));

        // Quote the name if quoting is in effect.
        if ( r.getQuoting() )
            indexName = DBMSNamesUtil.getQuotedString(indexName,forceQuotes);

        return indexName;
    }
}
