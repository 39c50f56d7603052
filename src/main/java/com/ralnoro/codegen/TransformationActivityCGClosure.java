/*
 * Declares an empty package-private class with no members.
 */
package com.ralnoro.codegen;

class TransformationActivityCGClosure {}
