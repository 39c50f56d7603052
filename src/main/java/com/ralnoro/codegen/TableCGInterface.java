package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;

/**
 * Table code generators provide a location and an access path. Splitter calls accessPath for each
 * target before reading that target's getDataLocation.
 */
public interface TableCGInterface {

    /* Returns the best deployment of the fully-qualified destination table
     * to use for deployment.
     */
    public Deployment getBestDeployment(CodegenRequest req);

    /** 
     * Gets the data location reference for the table.
     */
    public String getDataLocation(CodegenRequest gen, boolean targetDB)
    throws MdException;
    
    /** 
     * Provides code generation for local code generation objects.
     */
    public String getDataLocation(CodegenRequest gen)
    throws MdException;

    /** Generates the access path code for the table.
     */
    public void accessPath(CodegenRequest gen)
    	throws MdException;

}
