package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Text;

public class FeatureMapCG extends CodeGenRoot
{
  private static final String ONE_TO_ONE_ROLE = "ONETOONE";

  public void codeGen(CodegenRequest paramCodegenRequest)
    throws MdException
  {
     FeatureMap localFeatureMap = (FeatureMap)getMetadataClass();

    if (paramCodegenRequest.onContextList(localFeatureMap.getFQID()))
    {
       return;
    }
     paramCodegenRequest.addContextList(localFeatureMap.getFQID());

    codeGenSelfOnly(paramCodegenRequest);
  }

  public void codeGenSelfOnly(CodegenRequest paramCodegenRequest)
    throws MdException
  {
    String localStatement = makeAsStatement(paramCodegenRequest);
    if (localStatement.length() > 0)
    {
       paramCodegenRequest.addSourceCode("      ").addSourceCode(localStatement);
    }
  }

  public String makeAsStatement(CodegenRequest paramCodegenRequest)
    throws MdException
  {
    StringBuffer localStringBuffer = new StringBuffer();
    FeatureMap localFeatureMap = (FeatureMap)getMetadataClass();
    Text localText = localFeatureMap.getSourceCode();
    AssociationList localAssociationList = localFeatureMap.getFeatureTargets();
    Column localTargetColumn;
    ColumnCG localTargetColumnCG;
    if (localAssociationList.size() <= 0)
    {
      return "";
    }
    localTargetColumn = (Column)localAssociationList.get(0);
    localTargetColumnCG = (ColumnCG)CodeGenUtil.getCodeGenClass(localTargetColumn);

    if (localText != null)
    {
       TextStoreCG localTextStoreCG = (TextStoreCG)CodeGenUtil.getCodeGenClass(localText);
       String expression = localTextStoreCG.makeExpression(paramCodegenRequest, localFeatureMap);
      localStringBuffer.append(expression).append(" as ");
      localStringBuffer.append(localTargetColumnCG.getSelectAttrib(paramCodegenRequest, false, true));
    }
    else if ((localFeatureMap.getTransformRole().equals("ONETOONE")) || (localText == null))
    {
      AssociationList localSourceList = localFeatureMap.getFeatureSources();
      if (localSourceList.size() <= 0)
      {
       return "";
      }
      Column localSourceColumn = (Column)localSourceList.get(0);
     ColumnCG localSourceColumnCG = (ColumnCG)CodeGenUtil.getCodeGenClass(localSourceColumn);
     if (localSourceColumn.getSASColumnName().equals(localTargetColumn.getSASColumnName()))
      {     
         localStringBuffer.append(localTargetColumnCG.getColumnName(paramCodegenRequest));
     }
      else
      {
        localStringBuffer.append(new StringBuffer().append(localSourceColumnCG.getColumnName(paramCodegenRequest)).append(" as ").append(localTargetColumnCG.getColumnName(paramCodegenRequest)).toString());
      }
      int sourceLength = localSourceColumn.getSASColumnLength();
      String sourceFormat = localSourceColumn.getSASFormat();
      String sourceInformat = localSourceColumn.getSASInformat();
      int targetLength = localTargetColumn.getSASColumnLength();
      String targetFormat = localTargetColumn.getSASFormat();
      String targetInformat = localTargetColumn.getSASInformat();
      // only attributes that differ from the source column are written out
      if ((targetLength != sourceLength) && (targetLength > 0))
      {
        localStringBuffer.append(" length = ").append(String.valueOf(targetLength));
      }
      if ((!targetFormat.equalsIgnoreCase(sourceFormat)) && (targetFormat.length() > 0))
      {
        localStringBuffer.append(" format = ").append(targetFormat);
      }
      if ((!targetInformat.equalsIgnoreCase(sourceInformat)) && (targetInformat.length() > 0))
      {
        localStringBuffer.append(" informat = ").append(targetInformat);
      }
    }
    return localStringBuffer.toString();
  }

  public String makeAsssignmentStatement(CodegenRequest paramCodegenRequest)
    throws MdException
  {
    StringBuffer localStringBuffer = new StringBuffer();
    FeatureMap localFeatureMap = (FeatureMap)getMetadataClass();
    Text localText = localFeatureMap.getSourceCode();
    AssociationList localAssociationList = localFeatureMap.getFeatureTargets();
    ColumnCG localColumnCG;
    if (localAssociationList.size() <= 0)
    {
      return "";
    }
    localColumnCG = (ColumnCG)CodeGenUtil.getCodeGenClass((Column)localAssociationList.get(0));
     String columnName = localColumnCG.getColumnName(paramCodegenRequest);
     localStringBuffer.append(localColumnCG.getColumnAttrib(paramCodegenRequest, false, true)).append("; \n");

    if (localText != null)
    {
       TextStoreCG localTextStoreCG = (TextStoreCG)CodeGenUtil.getCodeGenClass(localText);
       String expression = localTextStoreCG.makeExpression(paramCodegenRequest, localFeatureMap);
       localStringBuffer.append(columnName).append(" = ").append(expression).append("; \n");
    }
    else if ((localFeatureMap.getTransformRole().equals("ONETOONE")) || (localText == null))
    {
      AssociationList localSourceList = localFeatureMap.getFeatureSources();
      if (localSourceList.size() <= 0)
      {
        return "";
      }
      String sourceColumnName = ((ColumnCG)CodeGenUtil.getCodeGenClass((Column)localSourceList.get(0))).getColumnName(paramCodegenRequest);

       localStringBuffer.append(columnName).append(" = ").append(sourceColumnName).append(";\n");
    }
    return localStringBuffer.toString();
  }
}
