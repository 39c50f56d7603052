package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;

/**
 * Only the three index methods are overridden; everything else comes from DBMSSTORE.
 */
public class INFORMIX extends DBMSSTORE {

    /*  Indexing is not supported for INFORMIX; these methods generate nothing.
     */
    public void createIndexes(CodegenRequest r) {
    }
    public void dropIndexes(CodegenRequest r) {
    }
    public void queryIndexes(CodegenRequest r) throws MdException {
    }
}
