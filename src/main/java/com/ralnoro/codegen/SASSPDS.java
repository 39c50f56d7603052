package com.ralnoro.codegen;

/**
 * Uses all SAS code generation unchanged. The implicit super() call runs the SAS constructor, so
 * pass-through is off.
 */
public class SASSPDS extends SAS {

   /**
    *  Construct a SASSPDS object.
    */
   public SASSPDS() {
   }
} // END OF SASSPDS
