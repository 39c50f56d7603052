/*
 * Emits source code held in TextStore metadata into a codegen request. codeGen marks the
 * metadata's FQID on the request's context list and then appends the stored text verbatim. The
 * transformation variants take the TextStore from the transformation's source code instead. They
 * expand its text through ExpressionParser.detokenizeString, taking the quoting flag from the
 * request unless it is passed in.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.workspace.ExpressionParser;

public class TextStoreCG extends CodeGenRoot {

  public void codeGen(CodegenRequest req) throws MdException {
    TextStore metadata = (TextStore)getMetadataClass();
    // Stops early when this FQID is already on the list, so the text is emitted once per request.
    if (req.onContextList(metadata.getFQID())) return;
    req.addContextList(metadata.getFQID());
    codeGenSelfOnly(req);
  }

  public void codeGenSelfOnly(CodegenRequest req) throws MdException {
    TextStore metadata = (TextStore)getMetadataClass();
    req.addSourceCode(metadata.getStoredText());
  }

  public void codeGenSelfOnly(CodegenRequest req,
                              AbstractTransformation t) throws MdException {
    req.addSourceCode(makeExpression(req, t));
  }

  public String makeExpression(CodegenRequest req,
                               AbstractTransformation t) throws MdException {
    return makeExpression(t, req.getQuoting());
  }

  public String makeExpression(AbstractTransformation t,
                               boolean doQuoting) throws MdException {
    TextStore textStoredClass = (TextStore)t.getSourceCode();
    return ExpressionParser.detokenizeString(
      textStoredClass.getStoredText(), t, doQuoting);
  }

}
