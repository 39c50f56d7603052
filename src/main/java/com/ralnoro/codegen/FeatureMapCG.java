/*
 * Turns a FeatureMap into code for its first target column. makeAsStatement builds a select item
 * of the form "expression as column", and makeAsssignmentStatement builds an attribute line
 * followed by an assignment. Both use the map's source-code Text as the expression when it is
 * present; otherwise they use the first source column. codeGen skips maps already on the context
 * list, and codeGenSelfOnly appends the select item with indentation.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Text;

public class FeatureMapCG extends CodeGenRoot
{
  /**
   * Same value as the role literal compared below.
   */
  private static final String ONE_TO_ONE_ROLE = "ONETOONE";

  public void codeGen(CodegenRequest request)
    throws MdException
  {
     FeatureMap featureMap = (FeatureMap)getMetadataClass();

    if (request.onContextList(featureMap.getFQID()))
    {
       return;
    }
     // Registering the FQID before generating keeps a map from being emitted twice in one request.
     request.addContextList(featureMap.getFQID());

    codeGenSelfOnly(request);
  }

  public void codeGenSelfOnly(CodegenRequest request)
    throws MdException
  {
    String statement = makeAsStatement(request);
    if (statement.length() > 0)
    {
       // A six-space indent goes before the item; an empty statement adds nothing at all.
       request.addSourceCode("      ").addSourceCode(statement);
    }
  }

  public String makeAsStatement(CodegenRequest request)
    throws MdException
  {
    StringBuffer statement = new StringBuffer();
    FeatureMap featureMap = (FeatureMap)getMetadataClass();
    Text sourceCode = featureMap.getSourceCode();
    AssociationList targets = featureMap.getFeatureTargets();
    Column targetColumn;
    ColumnCG targetColumnCG;
    // A map without targets yields "", which codeGenSelfOnly treats as nothing to write.
    if (targets.size() <= 0)
    {
      return "";
    }
    targetColumn = (Column)targets.get(0);
    targetColumnCG = (ColumnCG)CodeGenUtil.getCodeGenClass(targetColumn);

    if (sourceCode != null)
    {
       TextStoreCG textStoreCG = (TextStoreCG)CodeGenUtil.getCodeGenClass(sourceCode);
       // The TextStoreCG receives the feature map itself, so the expression can refer to the map's
       // columns.
       String expression = textStoreCG.makeExpression(request, featureMap);
      statement.append(expression).append(" as ");
      // In this branch the target's select attribute text comes from getSelectAttrib rather than
      // its plain column name.
      statement.append(targetColumnCG.getSelectAttrib(request, false, true));
    }
    else if ((featureMap.getTransformRole().equals("ONETOONE")) || (sourceCode == null))
    {
      // A map with no source code takes this branch whatever its transform role, and a map with no
      // sources yields "".
      AssociationList sources = featureMap.getFeatureSources();
      if (sources.size() <= 0)
      {
       return "";
      }
      Column sourceColumn = (Column)sources.get(0);
     ColumnCG sourceColumnCG = (ColumnCG)CodeGenUtil.getCodeGenClass(sourceColumn);
     // Matching SAS names give the bare column name; otherwise an alias is added. For example, ID
     // to CUST_ID gives "ID as CUST_ID", while CUST_ID to CUST_ID gives just "CUST_ID".
     if (sourceColumn.getSASColumnName().equals(targetColumn.getSASColumnName()))
      {     
         statement.append(targetColumnCG.getColumnName(request));
     }
      else
      {
        statement.append(new StringBuffer().append(sourceColumnCG.getColumnName(request)).append(" as ").append(targetColumnCG.getColumnName(request)).toString());
      }
      int sourceLength = sourceColumn.getSASColumnLength();
      String sourceFormat = sourceColumn.getSASFormat();
      String sourceInformat = sourceColumn.getSASInformat();
      int targetLength = targetColumn.getSASColumnLength();
      String targetFormat = targetColumn.getSASFormat();
      String targetInformat = targetColumn.getSASInformat();
      // only attributes that differ from the source column are written out
      if ((targetLength != sourceLength) && (targetLength > 0))
      {
        // For example, a source length of 8 and a target length of 20 appends " length = 20". A
        // target length of 0 is never written.
        statement.append(" length = ").append(String.valueOf(targetLength));
      }
      if ((!targetFormat.equalsIgnoreCase(sourceFormat)) && (targetFormat.length() > 0))
      {
        // The comparison ignores case, so DATE9. and date9. count as equal and nothing is added.
        // An empty target format is skipped.
        statement.append(" format = ").append(targetFormat);
      }
      if ((!targetInformat.equalsIgnoreCase(sourceInformat)) && (targetInformat.length() > 0))
      {
        // Informat follows the same rule as format: it is written only when it is non-empty and
        // differs from the source's informat, ignoring case.
        statement.append(" informat = ").append(targetInformat);
      }
    }
    return statement.toString();
  }

  public String makeAsssignmentStatement(CodegenRequest request)
    throws MdException
  {
    StringBuffer statement = new StringBuffer();
    FeatureMap featureMap = (FeatureMap)getMetadataClass();
    Text sourceCode = featureMap.getSourceCode();
    AssociationList targets = featureMap.getFeatureTargets();
    ColumnCG targetColumnCG;
    if (targets.size() <= 0)
    {
      return "";
    }
    targetColumnCG = (ColumnCG)CodeGenUtil.getCodeGenClass((Column)targets.get(0));
     String columnName = targetColumnCG.getColumnName(request);
     // The column name is fetched once and used for the assignment. The attribute line always
     // comes first, followed by "; " and a newline.
     statement.append(targetColumnCG.getColumnAttrib(request, false, true)).append("; \n");

    if (sourceCode != null)
    {
       TextStoreCG textStoreCG = (TextStoreCG)CodeGenUtil.getCodeGenClass(sourceCode);
       String expression = textStoreCG.makeExpression(request, featureMap);
       // The result is, for example, "total = price * qty; " followed by a newline.
       statement.append(columnName).append(" = ").append(expression).append("; \n");
    }
    else if ((featureMap.getTransformRole().equals("ONETOONE")) || (sourceCode == null))
    {
      AssociationList sources = featureMap.getFeatureSources();
      if (sources.size() <= 0)
      {
        return "";
      }
      // Unlike makeAsStatement, there is no same-name shortcut and no length, format or informat
      // comparison, so equal names still give "x = x;".
      String sourceColumnName = ((ColumnCG)CodeGenUtil.getCodeGenClass((Column)sources.get(0))).getColumnName(request);

       statement.append(columnName).append(" = ").append(sourceColumnName).append(";\n");
    }
    return statement.toString();
  }
}
