/*
 * Turns a row selector's stored expression text into a statement prefixed with "if" or "where", as
 * set by the selector's rows-selected value. codeGen writes that statement to the request at most
 * once per context. The instance methods use the selector held as this generator's metadata. The
 * static two-argument overload adds a trailing newline by default, but the instance one-argument
 * overload does not.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.RowSelector;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.workspace.ExpressionParser;

/**
 * Code generation for a RowSelector.
 */
public class RowSelectorCG extends CodeGenRoot {
   /**
    * These values are compared case-insensitively with the selector's rows-selected value. Any
    * other value leaves the expression with no prefix.
    */
   public final static String ROW_SELECTION_COND = "Row Selection Conditions";
   public final static String ALL_ROWS = "All Rows";

   public void codeGen(CodegenRequest request) throws MdException {
	   RowSelector rs = (RowSelector) getMetadataClass();

      // Generate the selection expression only once per context.
      if (!request.onContextList(rs.getFQID())) {
         request.addContextList(rs.getFQID());
         codeGenSelfOnly(request);
      }
   }

   public void codeGenSelfOnly(CodegenRequest request) throws MdException {
      String expression = getExpression(request);
      if (expression.length() > 0) {
         request.addSourceCode(expression);
      }
   }

   public String getExpression(CodegenRequest request) throws MdException {
      return getExpression(request, false); // don't add new line
   }

   public String getExpression(CodegenRequest request, boolean appendNewLine) throws MdException {
	   RowSelector rs = (RowSelector) getMetadataClass();
      return getExpression(request, rs, appendNewLine);
   }

   public static String getExpression(CodegenRequest request, RowSelector rs) throws MdException {
      return getExpression(request, rs, true); // add new line
   }

   /**
    * A null selector, or a null result from detokenizing, yields the empty string, and no prefix
    * or newline is then added. Example: text that detokenizes to age > 30, with All Rows and
    * appendNewLine true, gives "where age > 30\n".
    */
   public static String getExpression(CodegenRequest request, RowSelector rs, boolean appendNewLine) 
   throws MdException {
      String expression = "";
      boolean useQuotes = request.getQuoting();

      //
      // Get the SAS expression from the row selector's source code.
      //
      if (rs != null) {
         TextStore expressionTxt = (TextStore) rs.getSourceCode();
         ClassifierMap cmap = rs.getOwningClassifierMap();

         // Names are resolved against the selector's owning classifier map, and quoting follows
         // the request's setting.
         expression = ExpressionParser.detokenizeString(expressionTxt.getStoredText(), cmap, useQuotes);
         if (expression == null) {
            expression = "";
         }
      }

      if (expression.length() > 0) {
         // Prepend the "If" statement for Row Selection Conditions or "Where" statement for All Rows.
         String rowsSelected = rs.getRowsSelected();
         if (rowsSelected.equalsIgnoreCase(ROW_SELECTION_COND)) {
            expression = "if " + expression;
         } else if (rowsSelected.equalsIgnoreCase(ALL_ROWS)) {
            expression = "where " + expression;
         }

         if (appendNewLine) {
            expression += "\n";
         }
      }
      return expression;
   }
}
