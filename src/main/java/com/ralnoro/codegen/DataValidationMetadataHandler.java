/*
 * Translates data-validation rules kept as metadata under a classifier map into editable row
 * lists, and writes edited rows back as new metadata, for one validation type per instance. The
 * constructor fixes which row position holds which value, and the index getters publish those
 * positions. getMetadataValues follows each matching event through its Actions property set,
 * Action property and feature maps to fill one row; setMetadataValues removes those events and
 * rebuilds them from the rows. Stored and translated action and table values sit in parallel lists
 * that are converted by shared index. The classifier map, and then the target table, must be set
 * before any metadata call.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.PropertyType;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.Text;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.metadata.Transformation;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.ExpressionParser;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one validation type for its whole lifetime: m_validationType is set only in
 * the constructor, while the classifier map and the target table can be replaced later.
 */
public class DataValidationMetadataHandler
{
   /**
    * Shared resource bundle for translated texts; it is assigned in the static block at the end of
    * the class, which runs before any instance field initializer below reads it.
    */
   private static CodegenResource bundle;
   /**
    * Metadata owner of the validation events; it supplies the triggered events, the classifier
    * targets, the object store and the repository ID used by makeObject. It is null after the
    * one-argument constructor until setClassifierMap is called.
    */
   protected ClassifierMap m_classifierMap;
   /**
    * One of the type constants; it selects the row layout, filters events by condition and feature
    * maps by transform role, and is the name given to most objects created in setMetadataValues.
    */
   protected String m_validationType;
   /**
    * Cached first classifier target when it is a physical table; its quoting need is consulted
    * whenever expressions are detokenized or tokenized.
    */
   protected PhysicalTable m_targetTable;
   /**
    * Translated action texts, parallel to m_metaActionList: entry i is the bundle text for stored
    * value i. Null for the TRUE and FALSE types.
    */
   protected List m_actionList;
   /**
    * Stored action values for the type, in the order that defines the index shared with
    * m_actionList.
    */
   protected List m_metaActionList;
   /**
    * Parallel stored and translated lists of table choices (SOURCE, TARGET); built only for
    * Duplicate and null otherwise.
    */
   protected List m_tableList, m_metaTableList;
   // translated values of property values
   protected String m_translatedYes = bundle.getString("DataValidationMetadataHandler.Yes.txt");
   protected String m_translatedNo = bundle.getString("DataValidationMetadataHandler.No.txt");
   /**
    * Positions of each value inside a main row list. Which ones are set depends on the type; the
    * rest stay 0. For example, Missing uses column name 0, action 1, expression 2, change 3 and
    * column 4.
    */
   private int m_columnIndex, m_columnNameIndex, m_actionIndex, m_changeIndex,
      m_expressionIndex, m_tableIndex, m_columnListIndex, m_lookupTableIndex,
      m_lookupTableNameIndex, m_lookupColumnIndex, m_lookupColumnNameIndex,
      m_blanksIndex, m_nameIndex, m_conditionIndex;
   /**
    * Each array has two positions: index 0 for the FALSE branch and index 1 for the TRUE branch of
    * a Custom rule. They are null for other types.
    */
   private int[] m_assignIndex, m_exceptionIndex, m_customActionIndex;
   // in Custom handler, for TRUE and FALSE assign values
   private int m_assignStringIndex, m_typeIndex, m_metaTypeIndex,
      m_transTableIndex, m_transFromIndex, m_transToIndex,
      m_transSetValueToFlagIndex, m_transSetValueToIndex, m_transExceptionIndex;
   /**
    * m_numValues is the length of a main row; m_numValues2 is the length of an assignment row, 12
    * for TRUE, FALSE and Custom and 0 otherwise.
    */
   private int m_numValues, m_numValues2;
   // Number of values in assignment grid, used by custom handler
   public static final String MOVE = "MOVE";
   public static final String CHANGE = "CHANGE";
   public static final String ABORT = "ABORT";
   public static final String MOVEALL = "MOVEALL";
   public static final String NOTHING = "NOTHING";
   /**
    * Stored values of a Duplicate rule's Table property.
    */
   public static final String SOURCE = "SOURCE";
   public static final String TARGET = "TARGET";
   /**
    * Validation type names. Event conditions and feature map roles are matched against them
    * ignoring case, while the constructor compares them exactly.
    */
   public static final String MISSING = "Missing";
   public static final String INVALID = "Invalid";
   public static final String DUPLICATE = "Duplicate";
   public static final String CUSTOM = "Custom";
   /**
    * Stored flag values for the Blanks, Exception, SetValueTo and TranslateException properties.
    */
   public static final String NO = "No";
   public static final String YES = "Yes";
   /**
    * Stored assignment kinds kept at m_metaTypeIndex; setMetadataValues writes a translation for
    * any kind other than Expression.
    */
   public static final String EXPRESSION = "Expression";
   public static final String TRANSLATION = "Translation";
   public static final String BLANKS = "Blanks";
   /**
    * ACTIONS names the property set and ACTION names the property inside it that holds the chosen
    * action.
    */
   public static final String ACTIONS = "Actions";
   public static final String ACTION = "Action";
   /**
    * Roles of the two Actions property sets; the non-Custom types use only TRUE.
    */
   public static final String TRUE = "TRUE";
   public static final String FALSE = "FALSE";
   public static final String LOOKUP = "Lookup";
   public static final String TABLE = "Table";
   public static final String TOKENIZEDCONDITION = "TokenizedCondition";
   public static final String TRANSLATE = "Translate";
   public static final String EXCEPTION = "Exception";
   public static final String CONDITION = "Condition";
   public static final String SETVALUETO = "SetValueTo";
   public static final String TRANSLATEEXCEPTION = "TranslateException";

   /**
    * Delegates layout setup to the one-argument constructor, then attaches the classifier map.
    */
   public DataValidationMetadataHandler(ClassifierMap classifierMap, String
      validationType)
   {
      this(validationType);
      m_classifierMap = classifierMap;
   }

   // The ClassifierMap is initially null with this constructor
   public DataValidationMetadataHandler(String validationType)
   {
      // Each branch numbers positions with a running counter, so reordering the col++ lines shifts
      // every later index and what its getter returns.
      m_validationType = validationType;
      if(m_validationType.equals(MISSING))
      {
         // Order matters: getChangeAction returns the position of CHANGE here, which is 1, and
         // makeActionList builds the translated texts in this same order.
         m_metaActionList = new ArrayList(3);
         m_metaActionList.add(MOVE);
         m_metaActionList.add(CHANGE);
         m_metaActionList.add(ABORT);
         int col = 0;
         m_columnNameIndex = col++;
         m_actionIndex = col++;
         m_expressionIndex = col++;
         m_changeIndex = col++;
         m_columnIndex = col++;

         // Five positions, 0 through 4.
         m_numValues = col;
      }
      else if(m_validationType.equals(INVALID))
      {
         m_metaActionList = new ArrayList(3);
         m_metaActionList.add(MOVE);
         m_metaActionList.add(CHANGE);
         m_metaActionList.add(ABORT);
         int col = 0;
         m_columnNameIndex = col++;
         m_lookupTableNameIndex = col++;
         m_lookupColumnNameIndex = col++;
         m_blanksIndex = col++;
         m_actionIndex = col++;
         m_expressionIndex = col++;
         m_changeIndex = col++;
         m_columnIndex = col++;
         m_lookupTableIndex = col++;
         m_lookupColumnIndex = col++;

         // Ten positions: the visible names and choices come first (0 to 6), then the column and
         // lookup objects (7 to 9).
         m_numValues = col;
      }
      else if(m_validationType.equals(DUPLICATE))
      {
         m_metaActionList = new ArrayList(3);
         // MOVEALL comes first, so translated index 0 maps to it; there is no CHANGE, which makes
         // getChangeAction return -1 for Duplicate.
         m_metaActionList.add(MOVEALL);
         m_metaActionList.add(MOVE);
         m_metaActionList.add(ABORT);
         int col = 0;
         m_columnIndex = col++;
         m_tableIndex = col++;
         m_actionIndex = col++;
         m_columnListIndex = col++;

         // Four positions: column names text 0, table choice 1, action 2, column list 3.
         m_numValues = col;

         m_metaTableList = new ArrayList(2);
         m_metaTableList.add(SOURCE);
         m_metaTableList.add(TARGET);
         // Built after m_metaTableList, because makeTableList returns null while that list is
         // null.
         m_tableList = makeTableList();
      }
      else if(m_validationType.equals(CUSTOM))
      {
         m_metaActionList = new ArrayList(3);
         m_metaActionList.add(NOTHING);
         m_metaActionList.add(MOVE);
         m_metaActionList.add(ABORT);
         int col = 0;
         m_nameIndex = col++;
         m_conditionIndex = col++;
         // Each pair takes two consecutive positions, so a Custom row is name 0, condition 1,
         // assignments 2 and 3, exception flags 4 and 5, and actions 6 and 7, eight in all.
         m_assignIndex = new int[] {col++, col++};
         m_exceptionIndex = new int[] {col++, col++};
         m_customActionIndex = new int[] {col++, col++};
         m_numValues = col;
      }
      
      // This block runs after the type branch and assigns m_columnNameIndex, m_expressionIndex and
      // m_columnIndex for Custom, so in a Custom handler those getters describe assignment rows,
      // not the main row.
      if(m_validationType.equals(TRUE) || m_validationType.equals(FALSE) || 
         m_validationType.equals(CUSTOM))
      {
         // index layout of a row in the assignment table
         int col = 0;
         m_columnNameIndex = col++;
         m_assignStringIndex = col++;
         m_typeIndex = col++;
         m_metaTypeIndex = col++;
         m_expressionIndex = col++;
         m_transTableIndex = col++;
         m_transFromIndex = col++;
         m_transToIndex = col++;
         m_transSetValueToFlagIndex = col++;
         m_transSetValueToIndex = col++;
         m_transExceptionIndex = col++;
         m_columnIndex = col++;
         // Custom keeps its main-row length of 8; TRUE and FALSE have no main-row layout of their
         // own, so both lengths become 12.
         if(!m_validationType.equals(CUSTOM))
         {
            m_numValues = col;
         }
         m_numValues2 = col;
      }
            
      // Runs last so the action texts follow the final m_metaActionList; it yields null for TRUE
      // and FALSE, where no action list exists.
      m_actionList = makeActionList();
   }

   public void setClassifierMap(ClassifierMap classifierMap)
   {
      m_classifierMap = classifierMap;
   }

   /**
    * Resolves the target table at most once: a later call keeps the cached table even if the
    * classifier targets change. If there are no targets, or the first target is not a physical
    * table, the field stays null and the next call tries again.
    */
   public void makeTargetTable() throws MdException
   {
      if(m_targetTable != null)
      {
         return;
      }
      AssociationList targets = m_classifierMap.getClassifierTargets();

      // only the first target is used
      if(targets.size() > 0)
      {
         DataTable targetTable = (DataTable)targets.get(0);

         if(targetTable instanceof PhysicalTable)
         {
            m_targetTable = (PhysicalTable)targetTable;
         }
      }
   }

   /**
    * Collects the classifier map's triggered events whose condition equals the validation type,
    * ignoring case, in association order, skipping null entries. setMetadataValues sets each new
    * event's condition to the type, so the events it writes are found here again.
    */
   public List getEvents() throws MdException
   {
      AssociationList events = m_classifierMap.getTriggeredEvents();

      List validationEvents = new ArrayList();
      Event event = null;

      for(int i=0;i<events.size();i++)
      {
         event = (Event)events.get(i);

         if(event != null)
         {
            if(event.getCondition().equalsIgnoreCase(m_validationType))
            {
               validationEvents.add(event);
            }
         }
      }

      return validationEvents;
   }

   /**
    * Returns the first property set named Actions with the given role, both compared ignoring
    * case; a null event or no match gives null. makeActionPropertySet creates sets with exactly
    * this name and a TRUE or FALSE role.
    */
   public PropertySet getPropertySet(Event event, String role) throws MdException
   {
      if(event == null)
      {
         return null;
      }

      AssociationList propertySets = event.getPropertySets();
      PropertySet propertySet = null;

      for(int i=0;i<propertySets.size();i++)
      {
         propertySet = (PropertySet)propertySets.get(i);

         if(propertySet.getName().equalsIgnoreCase(ACTIONS) &&
            propertySet.getSetRole().equalsIgnoreCase(role))
         {
            return propertySet;
         }
      }

      return null;
   }

   /**
    * Finds the first property named Action in the set, the one whose default value holds the
    * stored action. Null input or no match gives null, so callers can chain
    * getProperty(getPropertySet(...)) without checks in between.
    */
   public Property getProperty(PropertySet propertySet) throws MdException
   {
      if(propertySet == null)
      {
         return null;
      }

      AssociationList properties = propertySet.getSetProperties();
      Property property;

      for(int i=0;i<properties.size();i++)
      {
         property = (Property)properties.get(i);

         if(property.getName().equalsIgnoreCase(ACTION))
         {
            return property;
         }
      }

      return null;
   }

   // get the feature map that represents the action
   public FeatureMap getFeatureMap(Property property) throws MdException
   {
      if(property == null)
      {
         return null;
      }
      AssociationList targetTransformations = property.getTargetTransformations();
      CMetadata metadata;

      for(int i=0;i<targetTransformations.size();i++)
      {
         metadata = (CMetadata)targetTransformations.get(i);

         if(metadata instanceof FeatureMap)
         {
            FeatureMap featureMap = (FeatureMap)metadata;
            if(featureMap.getTransformRole().equalsIgnoreCase(m_validationType))
            {
               return featureMap;
            }
         }
      }

      return null;
   }

   /**
    * Uses the same filter as getFeatureMap but keeps every match, in order; each match is one row
    * of a Custom assignment table. It never returns null: null input gives an empty list.
    */
   public List getFeatureMapList(Property property) throws MdException
   {
      List featureMapList = new ArrayList();
      if(property == null)
      {
         return featureMapList;
      }

      AssociationList targetTransformations = property.getTargetTransformations();
      CMetadata metadata;

      for(int i=0;i<targetTransformations.size();i++)
      {
         metadata = (CMetadata)targetTransformations.get(i);

         if(metadata instanceof FeatureMap)
         {
            FeatureMap featureMap = (FeatureMap)metadata;
            if(featureMap.getTransformRole().equalsIgnoreCase(m_validationType))
            {
               featureMapList.add(featureMap);
            }
         }
      }

      return featureMapList;
   }
   
   /**
    * Returns the substitution variables of the transformation, or null for a null transformation.
    */
   public List getVariableList(AbstractTransformation transformation) throws MdException
   {
      if(transformation == null)
      {
         return null;
      }

      return transformation.getSubstitutionVariables();
   }
   
   // get text store from the source code of the transformation
   public TextStore getTextStore(AbstractTransformation transformation) throws MdException
   {
      if(transformation == null)
      {
         return null;
      }

      Text text = transformation.getSourceCode();

      if(text instanceof TextStore)
      {
         return (TextStore)text;
      }

      return null;
   }

   /**
    * Yields the target column's SAS name only when the map has exactly one feature target; zero or
    * several targets, or a null entry, give the empty string.
    */
   public String getColumnName(FeatureMap featureMap) throws MdException
   {
      AssociationList targets = featureMap.getFeatureTargets();

      // there should be only one
      String columnName = "";

      if(targets.size() == 1)
      {
         Column column = (Column)targets.get(0);

         if(column != null)
         {
            columnName = column.getSASColumnName();
         }
      }

      return columnName;
   }

   /**
    * Same rule as getColumnName, but returns the column object; any target count other than one
    * gives null.
    */
   public Column getColumn(FeatureMap featureMap) throws MdException
   {
      AssociationList targets = featureMap.getFeatureTargets();

      // there should be only one
      Column column = null;

      if(targets.size() == 1)
      {
         column = (Column)targets.get(0);
      }

      return column;
   }

   // for duplicate
   public List getColumnList(FeatureMap featureMap) throws MdException
   {
      AssociationList targets = featureMap.getFeatureTargets();

      return new ArrayList(targets);
   }

   /**
    * Detokenizes the stored text of the transformation's source code, quoting names when the
    * target table needs it. A transformation without a TextStore, including null, gives the empty
    * string. m_targetTable should be resolved first because it decides the quoting.
    */
   public String getExpression(AbstractTransformation transformation) throws MdException
   {
      TextStore textStore = getTextStore(transformation);

      if(textStore == null)
      {
         return "";
      }

      String expression = "";
      boolean quotes = DBMSNamesPropertyHandler.needQuotes(m_targetTable);

      // translate the stored expression from tokens into text
      return ExpressionParser.detokenizeString(textStore.getStoredText(), transformation, quotes);
   }

   // only for duplicate transform
   public String getTablesProperty(FeatureMap featureMap) throws MdException
   {
      AssociationList properties = featureMap.getProperties();

      if(properties.size() <= 0)
      {
         return "";
      }
      Property property = null;
      Property test = null;

      for(int i=0;i<properties.size();i++)
      {
         test = (Property)properties.get(i);
         if(test.getPropertyRole().equalsIgnoreCase(TABLE))
         {
            property = test;
            break;
         }
      }

      if(property == null)
      {
         return "";
      }
      String table = property.getDefaultValue();
      if(!table.equals(""))
      {
         table = getTable(table);
      }

      return table;
   }

   /**
    * Follows the event's source transformations to the first feature map with role Lookup and
    * returns its first feature source column. It returns null when there are no source
    * transformations, no such map, or the map has no sources. setMetadataValues writes the Lookup
    * map in this shape for Invalid rules.
    */
   public Column getLookupColumn(Event event) throws MdException
   {
      AssociationList transformations = event.getSourceTransformations();
      if(transformations.size() <= 0)
      {
         return null;
      }

      // find first feature map having the lookup role
      FeatureMap featureMap = null;
      CMetadata metadata;

      for(int i=0;i<transformations.size();i++)
      {
         metadata = (CMetadata)transformations.get(i);

         if(metadata != null)
         {
            if(metadata instanceof FeatureMap)
            {
               FeatureMap fm = (FeatureMap)metadata;
               if(fm.getTransformRole().equalsIgnoreCase(LOOKUP))
               {
                  featureMap = fm;
                  break;
               }
            }
         }
      }

      if(featureMap == null)
      {
         return null;
      }

      AssociationList sources = featureMap.getFeatureSources();
      if(sources.size() <= 0)
      {
         return null;
      }

      return (Column)sources.get(0);
   }

   /**
    * Returns the table that owns the column, cast to PhysicalTable; a null column gives null.
    */
   public PhysicalTable getLookupTable(Column column) throws MdException
   {
      if(column == null)
      {
         return null;
      }

      return (PhysicalTable)column.getTable();
   }

   /**
    * Returns the default value of the first property with role Blanks, as stored (Yes or No as
    * written by setMetadataValues), or the empty string when the map has no such property.
    */
   public String getBlanksProperty(FeatureMap featureMap) throws MdException
   {
      AssociationList properties = featureMap.getProperties();

      if(properties.size() <= 0)
      {
         return "";
      }
      Property property = null;
      Property test = null;

      for(int i=0;i<properties.size();i++)
      {
         test = (Property)properties.get(i);
         if(test.getPropertyRole().equalsIgnoreCase(BLANKS))
         {
            property = test;
            break;
         }
      }

      if(property == null)
      {
         return "";
      }

      return property.getDefaultValue();
   }

   // used for custom validation
   public String getCondition(Event event) throws MdException
   {
      AssociationList sourceTransformations = event.getSourceTransformations();
      if(sourceTransformations.size() <= 0)
      {
         return null;
      }

      // find the transformation having a role = TokenizedCondition
      Transformation transformation = null;
      CMetadata metadata;

      for(int i=0;i<sourceTransformations.size();i++)
      {
         metadata = (CMetadata)sourceTransformations.get(i);

         if(metadata instanceof Transformation)
         {
            Transformation t = (Transformation)metadata;

            if(t.getTransformRole().equalsIgnoreCase(TOKENIZEDCONDITION))
            {
               transformation = t;
               break;
            }
         }
      }

      return getExpression(transformation);
   }

   // must be a transformation of the feature map
   public FeatureMap getTranslationFM(FeatureMap assignFM) throws MdException
   {
      if(assignFM == null)
      {
         return null;
      }
      
      // get transformation sources for translation
      AssociationList sources = assignFM.getTransformationSources();
      
      if(sources.size() <= 0) // there must be one, but just in case
      {
         return null;
      }
      AbstractTransformation source;

      for(int i=0;i<sources.size();i++)
      {
         source = (AbstractTransformation)sources.get(i);
         
         if(source.getTransformRole().equalsIgnoreCase(TRANSLATE))
         {
            if(source instanceof FeatureMap)
            {
               FeatureMap featureMap = (FeatureMap)source;
         
               return featureMap;
            }
         }
      }

      return null;
   }
   
   /**
    * Translation source column: the first feature source of the translation map, or null.
    */
   public Column getTranslationFromColumn(FeatureMap translationFM) throws MdException
   {
      if(translationFM == null)
      {
         return null;
      }
      AssociationList sources = translationFM.getFeatureSources();
      
      if(sources.size() > 0)
      {
         return (Column)sources.get(0);
      }

      return null;
   }
   
   /**
    * Translation target column: the first feature target of the translation map, or null.
    */
   public Column getTranslationToColumn(FeatureMap translationFM) throws MdException
   {
      if(translationFM == null)
      {
         return null;
      }
      AssociationList targets = translationFM.getFeatureTargets();
      
      if(targets.size() > 0)
      {
         return (Column)targets.get(0);
      }

      return null;
   }
   
   /**
    * Looks through the Action property's child properties for the first one with role Exception. A
    * value of Yes, ignoring case, gives true and any other value gives false. No such child also
    * gives false, and later Exception children are not examined.
    */
   public boolean getExceptionProperty(Property property) throws MdException
   {
      AssociationList properties = property.getProperties();

      if(properties.size() <= 0)
      {
         return false;
      }

      for(int i=0;i<properties.size();i++)
      {
         Property test = (Property)properties.get(i);

         if(test.getPropertyRole().equalsIgnoreCase(EXCEPTION))
         {
            if(test.getDefaultValue().equalsIgnoreCase(YES))
            {
               return true;
            }
            return false;
         }
      }

      return false;
   }
   
   /**
    * Returns the first property of the translation map with role SetValueTo, the flag property
    * that setMetadataValues attaches to each translation, or null.
    */
   public Property getTransSetValueToProperty(FeatureMap translationFM) throws MdException
   {
      if(translationFM == null)
      {
         return null;
      }
      AssociationList properties = translationFM.getProperties();

      if(properties.size() <= 0)
      {
         return null;
      }

      for(int i=0;i<properties.size();i++)
      {
         Property test = (Property)properties.get(i);

         if(test.getPropertyRole().equalsIgnoreCase(SETVALUETO))
         {
            return test;
         }
      }

      return null;
   }

   /**
    * Reports the set-value flag: true only when the flag property owns at least one SetValueTo
    * child and its own default value is Yes. setMetadataValues adds that child only when it stores
    * Yes, so both conditions hold together for data it wrote.
    */
   public boolean getTransSetValueToFlag(Property p) throws MdException
   {
      if(p == null)
      {
         return false;
      }
      AssociationList properties = p.getProperties();

      if(properties.size() <= 0)
      {
         return false;
      }

      for(int i=0;i<properties.size();i++)
      {
         Property test = (Property)properties.get(i);

         if(test.getPropertyRole().equalsIgnoreCase(SETVALUETO))
         {
            if(p.getDefaultValue().equalsIgnoreCase(YES))
            {
               return true;
            }
            return false;
         }
      }

      return false;
   }
   
   /**
    * Returns the default value of the first SetValueTo child of the flag property, which is the
    * value a translation assigns; the empty string when there is none.
    */
   public String getTransSetValueTo(Property p) throws MdException
   {
      if(p == null)
      {
         return "";
      }
      AssociationList properties = p.getProperties();

      if(properties.size() <= 0)
      {
         return "";
      }

      for(int i=0;i<properties.size();i++)
      {
         Property test = (Property)properties.get(i);

         if(test.getPropertyRole().equalsIgnoreCase(SETVALUETO))
         {
            return test.getDefaultValue();
         }
      }

      return "";
   }

   /**
    * True only when the translation map's first TranslateException property has the value Yes,
    * ignoring case.
    */
   public boolean getTransException(FeatureMap translationFM) throws MdException
   {
      if(translationFM == null)
      {
         return false;
      }
      AssociationList properties = translationFM.getProperties();

      if(properties.size() <= 0)
      {
         return false;
      }
      Property p;

      for(int i=0;i<properties.size();i++)
      {
         p = (Property)properties.get(i);

         if(p.getPropertyRole().equalsIgnoreCase(TRANSLATEEXCEPTION))
         {
            if(p.getDefaultValue().equalsIgnoreCase(YES))
            {
               return true;
            }
            return false;
         }
      }

      return false;
   }

   /**
    * Builds one row per matching event. Each row is first filled with m_numValues nulls so that
    * row.set can place values at fixed positions in any order. For Missing, Invalid and Duplicate,
    * an event whose TRUE Actions set lacks an Action property with a matching feature map yields
    * no row, so the result can be shorter than getEvents.
    */
   public List getMetadataValues() throws MdException
   {
      // Resolves the target table first, because getExpression decides quoting from it.
      makeTargetTable();
      List data = new ArrayList();

      // assume that there is at most one target table
      List events = getEvents();
      Event event;

      for(int i=0;i<events.size();i++)
      {
         event = (Event)events.get(i);

         List row = new ArrayList(m_numValues);

         for(int k=0;k<m_numValues;k++)
         {
            row.add(null);
         }

         if (m_validationType.equals(MISSING) || m_validationType.equals(INVALID) ||
            m_validationType.equals(DUPLICATE))
         {
            Property property = getProperty(getPropertySet(event, TRUE));

            FeatureMap featureMap = getFeatureMap(property);
            if(featureMap == null)
            {
               continue;
            }

            // The stored action, for example CHANGE, becomes its translated text through the
            // shared index; an unknown value becomes the empty string.
            String actionValue = property.getDefaultValue();
            actionValue = getAction(actionValue);
            row.set(m_actionIndex, actionValue);

            if(m_validationType.equals(MISSING) || m_validationType.equals(INVALID))
            {
               Column column = getColumn(featureMap);
               row.set(m_columnIndex, column);
               if(column == null)
               {
                  row.set(m_columnNameIndex, null);
               }
               else
               {
                  row.set(m_columnNameIndex, column.getSASColumnName());
               }

               // The change slot holds the position of CHANGE in the action list, 1 for Missing
               // and Invalid, as an Integer.
               int index = getChangeAction();
               row.set(m_changeIndex, new Integer(index));

               String expression = getExpression(featureMap);
               row.set(m_expressionIndex, expression);

               if(m_validationType.equals(INVALID))
               {
                  Column lookupColumn = getLookupColumn(event);
                  PhysicalTable lookupTable = getLookupTable(lookupColumn);
                  row.set(m_lookupTableIndex, lookupTable);
                  if(lookupTable == null)
                  {
                     row.set(m_lookupTableNameIndex, "");
                  }
                  else
                  {
                     row.set(m_lookupTableNameIndex, lookupTable.getName());
                  }
                  row.set(m_lookupColumnIndex, lookupColumn);
                  if(lookupColumn == null)
                  {
                     row.set(m_lookupColumnNameIndex, "");
                  }
                  else
                  {
                     row.set(m_lookupColumnNameIndex, lookupColumn.getSASColumnName());
                  }
                  
                  // A stored Yes, in any case, shows as the translated Yes; any other value,
                  // including a missing property, shows as the translated No.
                  String value = getBlanksProperty(featureMap);
                  if(value.equalsIgnoreCase(YES))
                  {
                     value = m_translatedYes;
                  }
                  else
                  {
                     value = m_translatedNo;
                  }

                  row.set(m_blanksIndex, value);
               }
            }
            else if(m_validationType.equals(DUPLICATE))
            {
               // Duplicate rows hold the columns twice: the list at m_columnListIndex and a
               // display string at m_columnIndex; for example, two columns A and B give "A, B".
               List columnList = getColumnList(featureMap);
               row.set(m_columnListIndex, columnList);

               String columns = getColumnNames(columnList);
               row.set(m_columnIndex, columns);

               String table = getTablesProperty(featureMap);
               row.set(m_tableIndex, table);
            }
         }
         else
         {
            // Custom rows store the event name and its detokenized condition, then one action,
            // exception flag and assignment list per branch.
            String name = event.getName();
            row.set(m_nameIndex, name);

            String condition = getCondition(event);
            row.set(m_conditionIndex, condition);

            for(int k=0;k<2;k++) // for k==0, false; for k==1, true
            {
               Property property;

               if(k == 1)
               {
                  property = getProperty(getPropertySet(event, TRUE));
               }
               else
               {
                  property = getProperty(getPropertySet(event, FALSE));
               }

               // Both the FALSE and the TRUE property sets are read, and each is expected to hold
               // an Action property, since its value is used directly. The flag is autoboxed to a
               // Boolean, which setMetadataValues casts back.
               boolean exceptionFlag = getExceptionProperty(property);
               row.set(m_exceptionIndex[k], exceptionFlag);
               
               String actionValue = property.getDefaultValue();
               actionValue = getAction(actionValue);
               row.set(m_customActionIndex[k], actionValue);

               List featureMapList = getFeatureMapList(property); // is the assignment table
               List assignList = new ArrayList(featureMapList.size());

               for(int i2=0;i2<featureMapList.size();i2++)
               {
                  // Each assignment row is pre-filled with m_numValues2 nulls, so the positions of
                  // the kind that was not chosen stay null.
                  List assignRow = new ArrayList(m_numValues2);

                  for(int j2=0;j2<m_numValues2;j2++)
                  {
                     assignRow.add(null);
                  }
                  FeatureMap fm = (FeatureMap)featureMapList.get(i2);
                  Column column = getColumn(fm);
                  assignRow.set(m_columnIndex, column);

                  if(column == null)
                  {
                     assignRow.set(m_columnNameIndex, null);
                  }
                  else
                  {
                     assignRow.set(m_columnNameIndex, column.getSASColumnName());
                  }

                  // A non-empty expression marks the row as an Expression assignment, with the
                  // expression itself as display text; otherwise the row is read as a translation.
                  String expression = getExpression(fm);
                  if(!expression.equals(""))
                  {
                     assignRow.set(m_expressionIndex, expression);
                     assignRow.set(m_typeIndex, bundle.getString("DataValidationMetadataHandler.Expression.txt"));
                     assignRow.set(m_metaTypeIndex, EXPRESSION);
                     assignRow.set(m_assignStringIndex, expression);
                  }
                  else // translation
                  {
                     FeatureMap translationFM = getTranslationFM(fm);
                     Column fromColumn = getTranslationFromColumn(translationFM);
                     Column toColumn = getTranslationToColumn(translationFM);

                     // The translation table comes from the owner of the from column; without a
                     // from column it stays null, and makeAssignString then yields the empty
                     // string.
                     PhysicalTable transTable = null;
                     if (fromColumn != null)
                     {
                        transTable = (PhysicalTable)fromColumn.getTable();
                     }

                     Property setValueToP = getTransSetValueToProperty(translationFM);
                     boolean setValueToFlag = getTransSetValueToFlag(setValueToP);
                     // The set-to value is read only when the flag is on; otherwise it stays the
                     // empty string.
                     String setValueTo = "";
                     if (setValueToFlag)
                     {
                        setValueTo = getTransSetValueTo(setValueToP);
                     }

                     boolean transException = getTransException(translationFM);
                     assignRow.set(m_transFromIndex, fromColumn);
                     assignRow.set(m_transToIndex, toColumn);
                     assignRow.set(m_transTableIndex, transTable);
                     assignRow.set(m_transSetValueToFlagIndex, new Boolean(setValueToFlag));
                     assignRow.set(m_transSetValueToIndex, setValueTo);
                     assignRow.set(m_transExceptionIndex, new Boolean(transException));

                     assignRow.set(m_typeIndex, bundle.getString("DataValidationMetadataHandler.Translation.txt"));
                     assignRow.set(m_metaTypeIndex, TRANSLATION);
                     // For example, table TBL with columns CODE and LABEL gives the display text
                     // "TBL: CODE->LABEL", assuming the table's toString gives its name.
                     String translationStr = makeAssignString(transTable, fromColumn, toColumn);
                     assignRow.set(m_assignStringIndex, translationStr);
                  }
                  assignList.add(assignRow);
               }
               // The assignment list for branch k goes to position m_assignIndex[k]: 2 for FALSE
               // and 3 for TRUE.
               row.set(m_assignIndex[k], assignList);
            }
         }
         data.add(row);
      }

      return data;
   }

   /**
    * Maps a stored Blanks value to its translated text. Only exactly Yes gives the translated Yes,
    * because case matters here; anything else gives the translated No.
    */
   public String getBlanksTranslatedValue(String value)
   {
      if(value.equals(YES))
      {
         return m_translatedYes;
      }
      return m_translatedNo;
   }

   /**
    * Reverse of getBlanksTranslatedValue: the translated Yes, ignoring case, gives Yes, and
    * anything else gives No.
    */
   public String getBlanksMetadataValue(String value)
   {
      if(value.equalsIgnoreCase(m_translatedYes))
      {
         return YES;
      }
      return NO;
   }
   
   /**
    * Creates a new metadata object of the named type in the classifier map's store and repository;
    * the two null arguments are passed to the factory unchanged. Requires the classifier map to be
    * set.
    */
   public Root makeObject(String name, String type)
   {
      return (Root)MdObjectFactory.createComplexMetadataObject(m_classifierMap.getObjectStore(),
         null, name, type, m_classifierMap.getRepositoryID(), null);
   }

   /**
    * Creates an Actions property set with the given role, owned by owner, which is the shape
    * getPropertySet looks for.
    */
   public PropertySet makeActionPropertySet(String role, Root owner)
   {
      PropertySet ps;

      ps = (PropertySet)makeObject(ACTIONS, "PropertySet");
      ps.setSetRole(role);
      ps.setOwningObject(owner);

      return ps;
   }

   /**
    * Creates a named property typed by pt; every property written by setMetadataValues shares one
    * PropertyType.
    */
   public Property makeProperty(String name, PropertyType pt)
   {
      Property property = (Property)makeObject(name, "Property");
      property.setOwningType(pt);

      return property;
   }

   /**
    * Creates the action feature map, with the validation type as its role, under owner, and sets
    * its feature targets from the list, each element cast to Column. An empty list gives a map
    * with an empty target association, which getColumn reads back as null.
    */
   public FeatureMap makeActionFeatureMap(Root owner, List targets) throws MdException
   {
      FeatureMap featureMap = makeFeatureMap(m_validationType, owner);

      AssociationList targetList = new AssociationList("FeatureTargets");
      for(int i=0;i<targets.size();i++)
      {
         Column column = (Column)targets.get(i);
         targetList.add(column);
      }
      featureMap.setFeatureTargets(targetList);

      return featureMap;
   }
   
   /**
    * The map is always named after the validation type, whatever role is given. It is appended to
    * the owner's target transformations when that association already has entries; otherwise a new
    * association holding only this map is set. Several maps made for the same owner therefore
    * accumulate in order.
    */
   public FeatureMap makeFeatureMap(String role, Root owner) throws MdException
   {
      FeatureMap featureMap = (FeatureMap)makeObject(m_validationType, "FeatureMap"); 
      featureMap.setTransformRole(role);

      if(owner.getTargetTransformations().size() > 0)
      {
         owner.getTargetTransformations().add(featureMap);
      }
      else
      {
         AssociationList targetTransformations = new AssociationList("TargetTransformations");
         targetTransformations.add(featureMap);
         owner.setTargetTransformations(targetTransformations);
      }
      
      return featureMap;
   }
   
   /**
    * Tokenizes the expression against the given columns and stores it as the owner's source code
    * in a new TextStore. Quoting of names follows the target table, matching the detokenizing in
    * getExpression. A null or empty expression creates nothing and leaves the owner without source
    * code.
    */
   public void makeExpression(String expression, AssociationList columns, AbstractTransformation owner) throws MdException
   {
      if(expression != null)
      {
         if(expression.length() > 0)
         {
            boolean tokenizeQuotes = DBMSNamesPropertyHandler.needQuotes(m_targetTable);
            boolean escapeQuotes = tokenizeQuotes;
            String tokenized = ExpressionParser.tokenizeString(expression, columns, owner, tokenizeQuotes, escapeQuotes);
            TextStore textStore = (TextStore)makeObject(m_validationType, "TextStore");
            textStore.setStoredText(tokenized);
            owner.setSourceCode(textStore);
         }
      }
   }

   /**
    * Replaces every event of this validation type with events rebuilt from the rows, in row order.
    * The old events are collected first and each one is removed with a template naming the nested
    * associations to remove along with it. The rows must follow this handler's index layout, and
    * the target table must be resolved, because its columns are the tokenizing context for every
    * expression.
    */
   public void setMetadataValues(List data) throws MdException
   {
      List events = getEvents();
      MdObjectStore store = m_classifierMap.getObjectStore();
      // Template of the association tree beneath an event, passed to removeObjectFromStore with
      // each old event; it covers the property sets and source transformations that the code below
      // creates.
      String xml = 
        "<Event><PropertySets><PropertySet><SetProperties><Property><TargetTransformations>" +
        "<FeatureMap><SubstitutionVariables/><SourceCode/><Properties><Property><Properties>" +
        "<Property/></Properties></Property></Properties><TransformationSources>" +
        "<FeatureMap><Properties><Property><Properties><Property/></Properties></Property>" +
        "</Properties></FeatureMap></TransformationSources></FeatureMap>" +
        "</TargetTransformations><Properties><Property/></Properties></Property></SetProperties>" + 
        "</PropertySet></PropertySets><SourceTransformations><FeatureMap><SubstitutionVariables/>" +
        "<SourceCode/><Properties><Property><Properties><Property/></Properties></Property>" +
        "</Properties></FeatureMap><Transformation><SubstitutionVariables/><SourceCode/><Properties>" +
        "<Property><Properties><Property/></Properties></Property></Properties></Transformation>" +
        "</SourceTransformations></Event>";
        for(int i=0;i<events.size();i++)
        {
           Event e = (Event)events.get(i);
           store.removeObjectFromStore(e, xml);
        }

      PropertyType pt = null;
      // A single VARCHAR property type is created only when there is at least one row and is
      // shared by every property made below; with no rows, the old events are removed and nothing
      // is created.
      if(data.size() > 0)
      {
         pt = (PropertyType)makeObject(m_validationType, "PropertyType");
         pt.setSQLType(Types.VARCHAR);
      }

      AssociationList targetColumns = m_targetTable.getColumns();

      for(int i=0;i<data.size();i++)
      {
         List row = (List)data.get(i);

         // make those things that do not yet exist
         Event event = (Event)makeObject(m_validationType, "Event");
         // The condition equals the type so that getEvents finds this event again.
         event.setCondition(m_validationType);

         // The new event is appended to the classifier map's triggered events at once, before its
         // subobjects are built.
         m_classifierMap.getTriggeredEvents().add(event);
         if (m_validationType.equals(MISSING) || m_validationType.equals(INVALID) ||
            m_validationType.equals(DUPLICATE))
         {
            PropertySet ps = makeActionPropertySet(TRUE, event);

            Property property = makeProperty(ACTION, pt);
            property.setAssociatedPropertySet(ps);
            // The row holds translated action text; getMetaAction turns it back into the stored
            // value, and unknown text is stored as the empty string.
            property.setDefaultValue(getMetaAction((String)row.get(m_actionIndex)));

            if(m_validationType.equals(MISSING) || m_validationType.equals(INVALID))
            {
               List targets = new ArrayList(1); // is list of columns
               Column column = (Column)row.get(m_columnIndex);
               // A null column leaves the target list empty, so the feature map gets an empty
               // target association.
               if(column != null)
               {
                  targets.add(column);
               }
               FeatureMap featureMap = makeActionFeatureMap(property, targets);

               String expression = (String)row.get(m_expressionIndex);
               makeExpression(expression, targetColumns, featureMap);

               if(m_validationType.equals(INVALID))
               {
                  // blanks property of feature map
                  Property blanks = makeProperty(BLANKS, pt);
                  blanks.setAssociatedObject(featureMap);

                  // An empty value first becomes NO; after that, only the translated Yes maps to
                  // YES and every other value maps to NO.
                  String value = (String)row.get(m_blanksIndex);
                  if(value.equals(""))
                  {
                     value = NO;
                  }
                  if(value.equals(this.m_translatedYes))
                  {
                     value = this.YES;
                  }
                  else
                  {
                     value = this.NO;
                  }
                  blanks.setDefaultValue(value);

                  blanks.setPropertyRole(BLANKS);

                  // The Lookup map is created even without a lookup column and becomes the event's
                  // only source transformation; getLookupColumn reads its first feature source.
                  FeatureMap ft = (FeatureMap)makeObject(LOOKUP, "FeatureMap");
                  ft.setTransformRole(LOOKUP);

                  AssociationList associationList = new AssociationList("SourceTransformations");
                  associationList.add(ft);
                  event.setSourceTransformations(associationList);

                  column = (Column)row.get(m_lookupColumnIndex);
                  if(column != null)
                  {
                     AssociationList sources = new AssociationList("FeatureSources");
                     sources.add(column);

                     ft.setFeatureSources(sources);
                  }
               }
            }
            else if(m_validationType.equals(DUPLICATE))
            {
               List list = (List)row.get(m_columnListIndex);
               if(list == null)
               {
                  list = new ArrayList(); // so makeActionFeatureMap can work
               }
               FeatureMap featureMap = makeActionFeatureMap(property, list);

               Property tableProperty = makeProperty(TABLE, pt);
               tableProperty.setAssociatedObject(featureMap);
               tableProperty.setPropertyRole(TABLE);

               // The translated table choice is stored as SOURCE or TARGET; unrecognized text
               // becomes the empty string, which getTablesProperty reads back as empty.
               String value = (String)row.get(m_tableIndex);
               value = getMetaTable(value);
               tableProperty.setDefaultValue(value);
            }
         }
         else
         {
            // Custom events get a name, the TokenizedCondition event role, and a condition
            // Transformation as their only source transformation.
            String name = (String)row.get(m_nameIndex);
            event.setName(name);
            
            event.setEventRole(TOKENIZEDCONDITION);
            
            // condition
            String condition = (String)row.get(m_conditionIndex);
            Transformation conditionT = (Transformation)makeObject(CONDITION, "Transformation");
            conditionT.setTransformRole(TOKENIZEDCONDITION);
            AssociationList conditionAL = new AssociationList("SourceTransformations");
            conditionAL.add(conditionT);
            event.setSourceTransformations(conditionAL);
            // An empty condition leaves the Transformation without source code, which getCondition
            // then reads back as the empty string.
            makeExpression(condition, targetColumns, conditionT);

            for(int q=0;q<2;q++) // for q==0, false; for q==1, true
            {
               String propertyValue;

               if(q == 1)
               {
                  propertyValue = TRUE;
               }
               else
               {
                  propertyValue = FALSE;
               }

               PropertySet ps = makeActionPropertySet(propertyValue, event);

               Property property = makeProperty(ACTION, pt);
               property.setAssociatedPropertySet(ps);
               String action = (String)row.get(m_customActionIndex[q]); // returns translated value
               action = getMetaAction(action);
               property.setDefaultValue(action);

               Property exceptionProperty = makeProperty(EXCEPTION, pt);
               exceptionProperty.setAssociatedObject(property);
               exceptionProperty.setPropertyRole(EXCEPTION);
               // The row must hold a Boolean here; it is stored as Yes or No on a child of the
               // Action property, which getExceptionProperty reads.
               Boolean exceptionFlag = (Boolean)row.get(m_exceptionIndex[q]);
               if(exceptionFlag.booleanValue())
               {
                  exceptionProperty.setDefaultValue(YES);
               }
               else
               {
                  exceptionProperty.setDefaultValue(NO);
               }

               // Get assignment list and loop through
               List list = (List)row.get(m_assignIndex[q]);
               // A null assignment list writes no feature maps for this branch.
               if(list != null)
               {
                  for(int j=0;j<list.size();j++)
                  {
                     // Each assignment row becomes its own feature map appended under the Action
                     // property, keeping row order for getFeatureMapList.
                     FeatureMap featureMap = makeFeatureMap(m_validationType, property);
                     List assignRow = (List)list.get(j);
                     Column column = (Column)assignRow.get(m_columnIndex);

                     if(column != null)
                     {
                        AssociationList targets = new AssociationList("FeatureTargets");
                        targets.add(column);

                        featureMap.setFeatureTargets(targets);
                     }
                     
                     // Kinds are compared ignoring case, and any value other than Expression takes
                     // the translation path.
                     String type = (String)assignRow.get(m_metaTypeIndex);
                     
                     if(type.equalsIgnoreCase(EXPRESSION)) // if expression
                     {
                        // parse String and deal with tokens
                        String expression = (String)assignRow.get(m_expressionIndex);
                        makeExpression(expression, targetColumns, featureMap);
                     }
                     else // if translation
                     {
                        // make each translation: FeatureMap
                        // add to translation list of target FeatureMap
                        FeatureMap translation = (FeatureMap)makeObject(TRANSLATE, "FeatureMap");
                        translation.setTransformRole(TRANSLATE);

                        // link it to feature map of action
                        AssociationList associationList = new AssociationList("TransformationSources");
                        associationList.add(translation);
                        // The translation map becomes the only transformation source of the
                        // assignment map, which getTranslationFM searches for the Translate role.
                        featureMap.setTransformationSources(associationList);

                        // set source and target columns for translation
                        Column fromColumn = (Column)assignRow.get(m_transFromIndex);
                        Column toColumn = (Column)assignRow.get(m_transToIndex);

                        // from column is added to list of sources for action
                        if(fromColumn != null)
                        {
                           AssociationList sources = new AssociationList("FeatureSources");
                           sources.add(fromColumn);
                           translation.setFeatureSources(sources);
                        }
                        if(toColumn != null)
                        {
                           AssociationList targets = new AssociationList("FeatureTargets");
                           targets.add(toColumn);
                           translation.setFeatureTargets(targets);
                        }

                        // make value for some tags
                        boolean setToFlag = ((Boolean)assignRow.get(m_transSetValueToFlagIndex)).booleanValue();
                        String setToFlagValue;
                        if(setToFlag)
                        {
                           setToFlagValue = YES;
                        }
                        else
                        {
                           setToFlagValue = NO;
                        }

                        // The flag property carries Yes or No; when it is Yes, a second SetValueTo
                        // property owned by the flag property carries the value.
                        // getTransSetValueToFlag and getTransSetValueTo read this two-level shape.
                        Property translationProperty = makeProperty(SETVALUETO, pt);
                        translationProperty.setAssociatedObject(translation);
                        translationProperty.setPropertyRole(SETVALUETO);
                        translationProperty.setDefaultValue(setToFlagValue);

                        if(setToFlag)
                        {
                           String value = (String)assignRow.get(m_transSetValueToIndex);
                           // A missing value is stored as the empty string.
                           if(value == null)
                           {
                              value = "";
                           }
                           Property translationProperty2 = makeProperty(SETVALUETO, pt);
                           translationProperty2.setAssociatedObject(translationProperty);
                           translationProperty2.setPropertyRole(SETVALUETO);
                           translationProperty2.setDefaultValue(value);
                        }

                        Property exceptionProperty2 = makeProperty(TRANSLATEEXCEPTION, pt);
                        exceptionProperty2.setAssociatedObject(translation);
                        exceptionProperty2.setPropertyRole(TRANSLATEEXCEPTION);
                        // Stored under TranslateException on the translation map and read back by
                        // getTransException.
                        Boolean transException = (Boolean)assignRow.get(m_transExceptionIndex);
                        if(transException.booleanValue())
                        {
                           exceptionProperty2.setDefaultValue(YES);
                        }
                        else
                        {
                           exceptionProperty2.setDefaultValue(NO);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Converts a stored action to its translated text by position in the parallel lists, ignoring
    * case; for example, for Duplicate, MOVE sits at position 1 and returns entry 1 of
    * m_actionList. No match gives the empty string.
    */
   public String getAction(String metaAction)
   {
      for(int i=0;i<m_metaActionList.size();i++)
      {
         String value = (String)m_metaActionList.get(i);
         if(value.equalsIgnoreCase(metaAction))
         {
            return (String)m_actionList.get(i);
         }
      }

      return "";
   }

   // from translated to metadata value
   public String getMetaAction(String action)
   {
      for(int i=0;i<m_actionList.size();i++)
      {
         String value = (String)m_actionList.get(i);
         if(value.equalsIgnoreCase(action))
         {
            return (String)m_metaActionList.get(i);
         }
      }

      return "";
   }

   /**
    * Returns the position of CHANGE in the stored action list, 1 for Missing and Invalid; types
    * without CHANGE get -1.
    */
   public int getChangeAction()
   {
      for(int i=0;i<m_metaActionList.size();i++)
      {
         String value = (String)m_metaActionList.get(i);
         if(value.equalsIgnoreCase(CHANGE))
         {
            return i;
         }
      }

      return -1;
   }

   /**
    * Builds the translated action texts from bundle keys made of the type and the stored action;
    * for example, Missing and MOVE give DataValidationMetadataHandler.Missing.ActionList.MOVE.txt.
    * The list order matches m_metaActionList, which the conversions rely on.
    */
   public List makeActionList()
   {
      if(m_metaActionList == null)
      {
         return null;
      }

      List list = new ArrayList(m_metaActionList.size());

      for(int i=0;i<m_metaActionList.size();i++)
      {
         list.add(bundle.getString("DataValidationMetadataHandler." + m_validationType + ".ActionList." +
            (String)m_metaActionList.get(i) + ".txt"));
      }

      return list;
   }

   /**
    * Builds translated table choices from keys under
    * DataValidationMetadataHandler.Duplicate.TableList, in the order of m_metaTableList; null when
    * no stored table list exists.
    */
   public List makeTableList()
   {
      if(m_metaTableList == null)
      {
         return null;
      }

      List list = new ArrayList(m_metaTableList.size());

      for(int i=0;i<m_metaTableList.size();i++)
      {
         list.add(bundle.getString("DataValidationMetadataHandler.Duplicate.TableList." +
            (String)m_metaTableList.get(i) + ".txt"));
      }

      return list;
   }

   /**
    * Converts a stored table value to translated text by shared index; an unknown value gives the
    * empty string. Only usable for Duplicate, where both lists exist.
    */
   public String getTable(String metaTable)
   {
      for(int i=0;i<m_metaTableList.size();i++)
      {
         String value = (String)m_metaTableList.get(i);
         if(value.equalsIgnoreCase(metaTable))
         {
            return (String)m_tableList.get(i);
         }
      }

      return "";
   }

   /**
    * Reverse of getTable: translated text back to SOURCE or TARGET, or the empty string.
    */
   public String getMetaTable(String table)
   {
      for(int i=0;i<m_tableList.size();i++)
      {
         String value = (String)m_tableList.get(i);
         if(value.equalsIgnoreCase(table))
         {
            return (String)m_metaTableList.get(i);
         }
      }

      return "";
   }

   /**
    * Joins names with a comma and a space, the form kept in Duplicate rows.
    */
   public String getColumnNames(List columns)
   {
      return getColumnNames(columns, true);
   }

   /**
    * Appends each non-null column's SAS name, with a separator only between names: forSaving true
    * gives "A, B" and false gives "A B". Null entries are skipped without leaving a separator, and
    * an empty list gives the empty string.
    */
   public String getColumnNames(List columns, boolean forSaving)
   {
      StringBuffer keys = new StringBuffer("");
      Column column;

      for(int n=0;n<columns.size();n++)
      {
         column = (Column)columns.get(n);
         if(column != null)
         {
            if(keys.length() > 0)
            {
               if(forSaving)
               {
                  keys.append(",");
               }
               keys.append(" ");
            }
            keys.append(column.getSASColumnName());
         }
      }

      return keys.toString();
   }

   /**
    * Fetches the table's columns with the store's server flag switched on only around getColumns
    * and off again afterwards; a null table gives null.
    */
   public List makeColumnList(PhysicalTable table) throws MdException
   {
      List columns = null;

      if(table != null)
      {
         MdObjectStore store = table.getObjectStore();
         store.setIsGotToServerForMetadata(true);
         columns = table.getColumns();
         store.setIsGotToServerForMetadata(false);
      }

      return columns;
   }

   /**
    * Builds a translation's display text as the table's toString, a colon and a space, then the
    * from and to column names joined by an arrow. Any null argument gives the empty string.
    */
   public String makeAssignString(PhysicalTable table, Column from, Column to)
   {
      String s = "";

      if(table == null || from == null || to == null)
      {
         return s;
      }

      StringBuffer buf = new StringBuffer();
      buf.append(table.toString()).append(":").append(" ");
      buf.append(from.getSASColumnName()).append("->").append(to.getSASColumnName());

      return buf.toString();
   }

   public ClassifierMap getClassifierMap()
   {
      return m_classifierMap;
   }

   public MdObjectStore getStore()
   {
      return m_classifierMap.getObjectStore();
   }

   public PhysicalTable getTargetTable()
   {
      return m_targetTable;
   }

   /**
    * Setting the table here takes precedence over makeTargetTable, which keeps any table that is
    * already non-null.
    */
   public void setTargetTable(PhysicalTable targetTable)
   {
      m_targetTable = targetTable;
   }

   public List getActionList()
   {
      return m_actionList;
   }

   public List getMetaActionList()
   {
      return m_metaActionList;
   }

   public List getMetaTableList()
   {
      return m_metaTableList;
   }

   public List getTableList()
   {
      return m_tableList;
   }

   public int getActionIndex() {
      return m_actionIndex;
   }

   // This value is for Custom Validation table
   public int[] getAssignIndex() {
      return m_assignIndex;
   }

   /**
    * Position of an assignment's display text, either the expression or the translation string: 1.
    */
   public int getAssignStringIndex() {
      return m_assignStringIndex;
   }

   public int getBlanksIndex() {
      return m_blanksIndex;
   }

   public int getChangeIndex() {
      return m_changeIndex;
   }

   /**
    * In Custom, TRUE and FALSE handlers this is the column position within an assignment row, 11;
    * in the other types it is a main-row position.
    */
   public int getColumnIndex() {
      return m_columnIndex;
   }

   /**
    * For the assignment layout this is position 0; for Missing and Invalid it is the first
    * main-row position.
    */
   public int getColumnNameIndex() {
      return m_columnNameIndex;
   }

   public int getColumnListIndex() {
      return m_columnListIndex;
   }

   public int getConditionIndex()
   {
      return m_conditionIndex;
   }

   // Only used for Custom Validation table
   public int[] getCustomActionIndex()
   {
      return m_customActionIndex;
   }

   // Only used for Custom Validation table
   public int[] getExceptionIndex()
   {
      return m_exceptionIndex;
   }

   /**
    * Position 4 within an assignment row for Custom, TRUE and FALSE; position 2 for Missing and 5
    * for Invalid in the main row.
    */
   public int getExpressionIndex() {
      return m_expressionIndex;
   }

   public int getLookupColumnIndex() {
      return m_lookupColumnIndex;
   }

   public int getLookupColumnNameIndex() {
      return m_lookupColumnNameIndex;
   }

   public int getLookupTableIndex() {
      return m_lookupTableIndex;
   }

   public int getLookupTableNameIndex() {
      return m_lookupTableNameIndex;
   }

   public int getNameIndex()
   {
      return m_nameIndex;
   }

   public int getTableIndex() {
      return m_tableIndex;
   }

   public int getTransFromIndex()
   {
      return m_transFromIndex;
   }

   public int getTransTableIndex()
   {
      return m_transTableIndex;
   }

   public int getTransToIndex()
   {
      return m_transToIndex;
   }

   // This value is for Custom Validation table
   // Provides translated values of "Expression" and "Translation"
   public int getTypeIndex() {
      return m_typeIndex;
   }

   // This value is for Custom Validation table
   // Provides metadata values of "Expression" and "Translation"
   public int getMetaTypeIndex()
   {
      return m_metaTypeIndex;
   }

   public int getTransSetValueToIndex()
   {
      return m_transSetValueToIndex;
   }

   public int getTransSetValueToFlagIndex()
   {
      return m_transSetValueToFlagIndex;
   }

   public int getTransExceptionIndex()
   {
      return m_transExceptionIndex;
   }

   /**
    * Main-row length: 5 for Missing, 10 for Invalid, 4 for Duplicate, 8 for Custom, and 12 for
    * TRUE and FALSE.
    */
   public int getNumValues()
   {
      return m_numValues;
   }

   /**
    * Assignment-row length: 12 where an assignment layout exists, otherwise 0.
    */
   public int getNumValues2()
   {
      return m_numValues2;
   }

   static {
      // This block must stay, because the instance initializers of m_translatedYes and
      // m_translatedNo read the bundle; it runs at class initialization, before any instance
      // exists.
      bundle = new CodegenResource(DataValidationMetadataHandler.class);
   }
}
