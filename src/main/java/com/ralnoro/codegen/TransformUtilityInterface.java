package com.ralnoro.codegen;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;

/** TransformUtilityInterface can be used to plug-in code-generation for Transforms 
    and TransformUtilities.<p>
 *
 */
public interface TransformUtilityInterface {

/**
 * This method is called to generate the code for the Transform or TransformUtility.
 * @param req The CodeGen codegen request.
 * @param metadataClass The metadata object that is this Transformation to generate.
 * @exception MdException On metadata issues.
 */
  void executeUtility (CodegenRequest req, 
       CMetadata metadataClass) throws MdException;

}
