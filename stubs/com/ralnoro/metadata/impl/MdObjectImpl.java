// Stand-in for the metadata server's client model: the base of every <Type>Impl. It keeps the object's attributes
// (by their XML names) and associations (by name) and fills the other end of an association when one end is set,
// as the server does. It offers the getters and setters of all the model interfaces, and the set<Attr>(String, int)
// and set<Assoc>s(AssociationList) methods that CodegenRequest (doSimple, setComplex) finds by reflection.
package com.ralnoro.metadata.impl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.File;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.OrderByClause;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.PropertyType;
import com.ralnoro.metadata.Prototype;
import com.ralnoro.metadata.RelationalSchema;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.RowSelector;
import com.ralnoro.metadata.Text;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.metadata.TransformationActivity;

public abstract class MdObjectImpl implements Root
{
	// the two ends of each association whose both ends the codegen reads; Steps and Columns are decided in otherEnd
	private static final String[] OTHER_ENDS = { "Columns", "Table", "JobActivities", "Jobs", "Activities", "Steps",
		"Transformations", "Steps", "ClassifierSources", "SourceClassifierMaps", "ClassifierTargets", "TargetClassifierMaps",
		"SuccessorDependencies", "Successors", "PredecessorDependencies", "Predecessors", "TriggeredEvents", "TriggeringTransforms",
		"PropertySets", "OwningObject", "AssociatedRowSelector", "OwningClassifierMap", "Indexes", "OwningPhysicalTable",
		"Properties", "AssociatedObject", "SetProperties", "AssociatedPropertySet", "TargetTransformations", "TransformationTargets",
		"TransformationSources", "SourceTransformations", "UsingPackages", "UsedByPackages" };
	private static final Map<String, String> OTHER_END = new HashMap<>();

	static
	{
		for (int i = 0; i < OTHER_ENDS.length; i += 2)
		{
			OTHER_END.put(OTHER_ENDS[i], OTHER_ENDS[i + 1]);
			OTHER_END.put(OTHER_ENDS[i + 1], OTHER_ENDS[i]);
		}
	}

	private final Map<String, String> m_attributes = new LinkedHashMap<>();
	private final Map<String, AssociationList> m_associations = new LinkedHashMap<>();
	private String m_type;
	private MdObjectStoreImpl m_store;
	private boolean m_new;

	protected MdObjectImpl()
	{
		String className = getClass().getSimpleName();
		m_type = className.substring(0, className.length() - "Impl".length());
	}

	// Called by the store that holds the object; isNew when the store created it (it is not in the repository file).
	public void setObjectStore(MdObjectStoreImpl store, boolean isNew)
	{
		m_store = store;
		m_new = isNew;
	}

	public MdObjectStore getObjectStore()
	{
		return m_store;
	}

	public boolean isNewObject()
	{
		return m_new;
	}

	public String getCMetadataType()
	{
		return m_type;
	}

	public void setCMetadataType(String type)
	{
		m_type = type;
	}

	public String getFQID()
	{
		return getAttribute("Id");
	}

	public void setFQID(String id)
	{
		setAttribute("Id", id);
	}

	public String getId()
	{
		return getAttribute("Id");
	}

	// The part of the Id before the dot.
	public String getRepositoryID()
	{
		String id = getFQID();
		return id == null || id.indexOf('.') < 0 ? id : id.substring(0, id.indexOf('.'));
	}

	public String getName()
	{
		return getAttribute("Name");
	}

	// An object prints as its name: messages take model objects as arguments (e.g. Transfer.NoLibraryForTable).
	public String toString()
	{
		return getName();
	}

	public void setName(String name)
	{
		setAttribute("Name", name);
	}

	// All attributes, by their XML names.
	public Map<String, String> getAttributes()
	{
		return m_attributes;
	}

	// An attribute that is not set reads as "", as the server answers it.
	public String getAttribute(String name)
	{
		return m_attributes.getOrDefault(name, "");
	}

	public void setAttribute(String name, String value)
	{
		m_attributes.put(name, value);
	}

	private int getInt(String name)
	{
		String value = getAttribute(name);
		return value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim());
	}

	// The plural getters of these single-valued associations read the same association.
	private static String key(String name)
	{
		boolean plural = name.equals("TablePackages") || name.equals("UsingPrototypes") || name.equals("SourceCodes");
		return plural ? name.substring(0, name.length() - 1) : name;
	}

	// The association at the other end, null when there is none to fill.
	private String otherEnd(String name)
	{
		if (name.equals("Steps"))
		{
			return this instanceof TransformationActivity ? "Activities" : "Transformations";
		}
		return name.equals("Columns") && !(this instanceof DataTable) ? null : OTHER_END.get(name);
	}

	// The association of that name (empty when the object has none); always loaded (state 1).
	public AssociationList getAssociation(String name)
	{
		AssociationList list = m_associations.get(key(name));
		if (list == null)
		{
			list = new AssociationList(name);
			list.setState(1);
			m_associations.put(key(name), list);
		}
		return list;
	}

	private Object getOne(String name)
	{
		AssociationList list = getAssociation(name);
		return list.isEmpty() ? null : list.get(0);
	}

	// Replaces the association and adds this object to the other end of each associated object.
	public void setAssociation(String name, AssociationList list)
	{
		list.setState(1);
		m_associations.put(key(name), list);
		for (Object object : list)
		{
			addToOtherEnd(key(name), object);
		}
	}

	// Adds the object to the association (once) and this object to its other end.
	public void link(String name, MdObjectImpl object)
	{
		AssociationList list = getAssociation(name);
		if (!list.contains(object))
		{
			list.add(object);
		}
		addToOtherEnd(key(name), object);
	}

	private void addToOtherEnd(String name, Object object)
	{
		String other = otherEnd(name);
		if (other != null && object instanceof MdObjectImpl)
		{
			AssociationList list = ((MdObjectImpl)object).getAssociation(other);
			if (!list.contains(this))
			{
				list.add(this);
			}
		}
	}

	// Removes the object from every association of this object.
	public void unlink(Object object)
	{
		for (AssociationList list : m_associations.values())
		{
			list.remove(object);
		}
	}

	// Attributes read through the model interfaces.
	public String getDesc()
	{
		return getAttribute("Desc");
	}
	public String getTransformRole()
	{
		return getAttribute("TransformRole");
	}
	public String getSASColumnName()
	{
		return getAttribute("SASColumnName");
	}
	public String getSASColumnType()
	{
		return getAttribute("SASColumnType");
	}
	public String getSASFormat()
	{
		return getAttribute("SASFormat");
	}
	public String getSASInformat()
	{
		return getAttribute("SASInformat");
	}
	public String getSortOrder()
	{
		return getAttribute("SortOrder");
	}
	public String getCondition()
	{
		return getAttribute("Condition");
	}
	public String getEventRole()
	{
		return getAttribute("EventRole");
	}
	public String getValue()
	{
		return getAttribute("Value");
	}
	public String getFileName()
	{
		return getAttribute("FileName");
	}
	public String getSASTableName()
	{
		return getAttribute("SASTableName");
	}
	public String getDefaultValue()
	{
		return getAttribute("DefaultValue");
	}
	public String getPropertyName()
	{
		return getAttribute("PropertyName");
	}
	public String getPropertyRole()
	{
		return getAttribute("PropertyRole");
	}
	public String getSetRole()
	{
		return getAttribute("SetRole");
	}
	public String getRowsSelected()
	{
		return getAttribute("RowsSelected");
	}
	public String getEngine()
	{
		return getAttribute("Engine");
	}
	public String getLibref()
	{
		return getAttribute("Libref");
	}
	public String getHostName()
	{
		return getAttribute("HostName");
	}
	public String getStoredText()
	{
		return getAttribute("StoredText");
	}
	public String getMetadataType()
	{
		return getAttribute("MetadataType");
	}
	public int getIsActive()
	{
		return getInt("IsActive");
	}
	public int getIsUserDefined()
	{
		return getInt("IsUserDefined");
	}
	public int getSASColumnLength()
	{
		return getInt("SASColumnLength");
	}
	public int getIsNullable()
	{
		return getInt("IsNullable");
	}
	public int getIsClustered()
	{
		return getInt("IsClustered");
	}
	public int getIsNoMiss()
	{
		return getInt("IsNoMiss");
	}
	public int getIsUnique()
	{
		return getInt("IsUnique");
	}
	public int getPort()
	{
		return getInt("Port");
	}

	// Attribute setters of the model interfaces.
	public void setTransformRole(String transformRole)
	{
		setAttribute("TransformRole", transformRole);
	}
	public void setCondition(String condition)
	{
		setAttribute("Condition", condition);
	}
	public void setEventRole(String eventRole)
	{
		setAttribute("EventRole", eventRole);
	}
	public void setDefaultValue(String defaultValue)
	{
		setAttribute("DefaultValue", defaultValue);
	}
	public void setPropertyRole(String propertyRole)
	{
		setAttribute("PropertyRole", propertyRole);
	}
	public void setSetRole(String setRole)
	{
		setAttribute("SetRole", setRole);
	}
	public void setLibref(String libref)
	{
		setAttribute("Libref", libref);
	}
	public void setStoredText(String storedText)
	{
		setAttribute("StoredText", storedText);
	}
	public void setIsPreassigned(int value)
	{
		setAttribute("IsPreassigned", String.valueOf(value));
	}
	public void setSQLType(int value)
	{
		setAttribute("SQLType", String.valueOf(value));
	}

	// set<Attr>(value, state): CodegenRequest.doSimple sets the attributes of a GetMetadata answer through these.
	public void setName(String value, int state)
	{
		setAttribute("Name", value);
	}
	public void setDesc(String value, int state)
	{
		setAttribute("Desc", value);
	}
	public void setTransformRole(String value, int state)
	{
		setAttribute("TransformRole", value);
	}
	public void setSASColumnName(String value, int state)
	{
		setAttribute("SASColumnName", value);
	}
	public void setSASColumnType(String value, int state)
	{
		setAttribute("SASColumnType", value);
	}
	public void setSASFormat(String value, int state)
	{
		setAttribute("SASFormat", value);
	}
	public void setSASInformat(String value, int state)
	{
		setAttribute("SASInformat", value);
	}
	public void setSortOrder(String value, int state)
	{
		setAttribute("SortOrder", value);
	}
	public void setCondition(String value, int state)
	{
		setAttribute("Condition", value);
	}
	public void setEventRole(String value, int state)
	{
		setAttribute("EventRole", value);
	}
	public void setValue(String value, int state)
	{
		setAttribute("Value", value);
	}
	public void setFileName(String value, int state)
	{
		setAttribute("FileName", value);
	}
	public void setSASTableName(String value, int state)
	{
		setAttribute("SASTableName", value);
	}
	public void setDefaultValue(String value, int state)
	{
		setAttribute("DefaultValue", value);
	}
	public void setPropertyName(String value, int state)
	{
		setAttribute("PropertyName", value);
	}
	public void setPropertyRole(String value, int state)
	{
		setAttribute("PropertyRole", value);
	}
	public void setSetRole(String value, int state)
	{
		setAttribute("SetRole", value);
	}
	public void setRowsSelected(String value, int state)
	{
		setAttribute("RowsSelected", value);
	}
	public void setEngine(String value, int state)
	{
		setAttribute("Engine", value);
	}
	public void setLibref(String value, int state)
	{
		setAttribute("Libref", value);
	}
	public void setHostName(String value, int state)
	{
		setAttribute("HostName", value);
	}
	public void setStoredText(String value, int state)
	{
		setAttribute("StoredText", value);
	}
	public void setMetadataType(String value, int state)
	{
		setAttribute("MetadataType", value);
	}
	public void setIsActive(String value, int state)
	{
		setAttribute("IsActive", value);
	}
	public void setIsUserDefined(String value, int state)
	{
		setAttribute("IsUserDefined", value);
	}
	public void setSASColumnLength(String value, int state)
	{
		setAttribute("SASColumnLength", value);
	}
	public void setIsNullable(String value, int state)
	{
		setAttribute("IsNullable", value);
	}
	public void setIsClustered(String value, int state)
	{
		setAttribute("IsClustered", value);
	}
	public void setIsNoMiss(String value, int state)
	{
		setAttribute("IsNoMiss", value);
	}
	public void setIsUnique(String value, int state)
	{
		setAttribute("IsUnique", value);
	}
	public void setPort(String value, int state)
	{
		setAttribute("Port", value);
	}
	public void setIsPreassigned(String value, int state)
	{
		setAttribute("IsPreassigned", value);
	}
	public void setPath(String value, int state)
	{
		setAttribute("Path", value);
	}
	public void setOptions(String value, int state)
	{
		setAttribute("Options", value);
	}
	public void setUser(String value, int state)
	{
		setAttribute("User", value);
	}
	public void setPassword(String value, int state)
	{
		setAttribute("Password", value);
	}
	public void setServer(String value, int state)
	{
		setAttribute("Server", value);
	}
	public void setDatabase(String value, int state)
	{
		setAttribute("Database", value);
	}
	public void setSsid(String value, int state)
	{
		setAttribute("Ssid", value);
	}

	// Associations read through the model interfaces (the load flag is moot: the store holds every association).
	public AssociationList getProperties()
	{
		return getAssociation("Properties");
	}
	public AssociationList getPropertySets()
	{
		return getAssociation("PropertySets");
	}
	public AssociationList getTargetTransformations()
	{
		return getAssociation("TargetTransformations");
	}
	public AssociationList getNotes()
	{
		return getAssociation("Notes");
	}
	public AssociationList getSubstitutionVariables()
	{
		return getAssociation("SubstitutionVariables");
	}
	public AssociationList getTransformationSources()
	{
		return getAssociation("TransformationSources");
	}
	public AssociationList getTriggeredEvents()
	{
		return getAssociation("TriggeredEvents");
	}
	public AssociationList getClassifierSources()
	{
		return getAssociation("ClassifierSources");
	}
	public AssociationList getClassifierTargets()
	{
		return getAssociation("ClassifierTargets");
	}
	public AssociationList getComputeLocations()
	{
		return getAssociation("ComputeLocations");
	}
	public AssociationList getFeatureMaps()
	{
		return getAssociation("FeatureMaps");
	}
	public AssociationList getSourceSpecifications()
	{
		return getAssociation("SourceSpecifications");
	}
	public AssociationList getSteps()
	{
		return getAssociation("Steps");
	}
	public AssociationList getColumns()
	{
		return getAssociation("Columns");
	}
	public AssociationList getTablePackages()
	{
		return getAssociation("TablePackages");
	}
	public AssociationList getSourceTransformations()
	{
		return getAssociation("SourceTransformations");
	}
	public AssociationList getFeatureSources()
	{
		return getAssociation("FeatureSources");
	}
	public AssociationList getFeatureTargets()
	{
		return getAssociation("FeatureTargets");
	}
	public AssociationList getDeployedComponents()
	{
		return getAssociation("DeployedComponents");
	}
	public AssociationList getJobActivities()
	{
		return getAssociation("JobActivities");
	}
	public AssociationList getTransformationTargets()
	{
		return getAssociation("TransformationTargets");
	}
	public AssociationList getExtensions()
	{
		return getAssociation("Extensions");
	}
	public AssociationList getSourceCodes()
	{
		return getAssociation("SourceCodes");
	}
	public AssociationList getIndexes()
	{
		return getAssociation("Indexes");
	}
	public AssociationList getSpecTargetTransformations()
	{
		return getAssociation("SpecTargetTransformations");
	}
	public AssociationList getSetProperties()
	{
		return getAssociation("SetProperties");
	}
	public AssociationList getPrototypeProperties()
	{
		return getAssociation("PrototypeProperties");
	}
	public AssociationList getUsedByPackages()
	{
		return getAssociation("UsedByPackages");
	}
	public AssociationList getInitProcesses()
	{
		return getAssociation("InitProcesses");
	}
	public AssociationList getSoftwareTrees()
	{
		return getAssociation("SoftwareTrees");
	}
	public AssociationList getPredecessors()
	{
		return getAssociation("Predecessors");
	}
	public AssociationList getSuccessors()
	{
		return getAssociation("Successors");
	}
	public AssociationList getPredecessorDependencies()
	{
		return getAssociation("PredecessorDependencies");
	}
	public AssociationList getSuccessorDependencies()
	{
		return getAssociation("SuccessorDependencies");
	}
	public AssociationList getTransformations()
	{
		return getAssociation("Transformations");
	}
	public AssociationList getUsingPrototypes()
	{
		return getAssociation("UsingPrototypes");
	}
	public AssociationList getMembers()
	{
		return getAssociation("Members");
	}
	public AssociationList getActivities(boolean load)
	{
		return getAssociation("Activities");
	}
	public AssociationList getJobActivities(boolean load)
	{
		return getAssociation("JobActivities");
	}
	public AssociationList getJobs(boolean load)
	{
		return getAssociation("Jobs");
	}
	public AssociationList getPredecessors(boolean load)
	{
		return getAssociation("Predecessors");
	}
	public AssociationList getSourceClassifierMaps(boolean load)
	{
		return getAssociation("SourceClassifierMaps");
	}
	public AssociationList getSourceSpecifications(boolean load)
	{
		return getAssociation("SourceSpecifications");
	}
	public AssociationList getSteps(boolean load)
	{
		return getAssociation("Steps");
	}
	public AssociationList getSuccessorDependencies(boolean load)
	{
		return getAssociation("SuccessorDependencies");
	}
	public AssociationList getTargetClassifierMaps(boolean load)
	{
		return getAssociation("TargetClassifierMaps");
	}
	public AssociationList getTransformations(boolean load)
	{
		return getAssociation("Transformations");
	}
	public AssociationList getTriggeredEvents(boolean load)
	{
		return getAssociation("TriggeredEvents");
	}
	public AssociationList getTriggeringTransforms(boolean load)
	{
		return getAssociation("TriggeringTransforms");
	}
	public Text getSourceCode()
	{
		return (Text)getOne("SourceCode");
	}
	public RowSelector getAssociatedRowSelector()
	{
		return (RowSelector)getOne("AssociatedRowSelector");
	}
	public Prototype getUsingPrototype()
	{
		return (Prototype)getOne("UsingPrototype");
	}
	public OrderByClause getOrderByForSelect()
	{
		return (OrderByClause)getOne("OrderByForSelect");
	}
	public DataTable getTable()
	{
		return (DataTable)getOne("Table");
	}
	public RelationalSchema getTablePackage()
	{
		return (RelationalSchema)getOne("TablePackage");
	}
	public File getOwningFile()
	{
		return (File)getOne("OwningFile");
	}
	public PhysicalTable getOwningPhysicalTable()
	{
		return (PhysicalTable)getOne("OwningPhysicalTable");
	}
	public TextStore getStoredConfiguration()
	{
		return (TextStore)getOne("StoredConfiguration");
	}
	public Root getOwningObject()
	{
		return (Root)getOne("OwningObject");
	}
	public ClassifierMap getOwningClassifierMap()
	{
		return (ClassifierMap)getOne("OwningClassifierMap");
	}

	// Association setters of the model interfaces.
	public void setSourceCode(TextStore sourceCode)
	{
		setAssociation("SourceCode", new AssociationList("SourceCode", sourceCode));
	}
	public void setAssociatedObject(Root associatedObject)
	{
		setAssociation("AssociatedObject", new AssociationList("AssociatedObject", associatedObject));
	}
	public void setAssociatedPropertySet(PropertySet associatedPropertySet)
	{
		setAssociation("AssociatedPropertySet", new AssociationList("AssociatedPropertySet", associatedPropertySet));
	}
	public void setOwningType(PropertyType owningType)
	{
		setAssociation("OwningType", new AssociationList("OwningType", owningType));
	}
	public void setOwningObject(Root owningObject)
	{
		setAssociation("OwningObject", new AssociationList("OwningObject", owningObject));
	}

	// set<Assoc>s(list): the interfaces' list setters, and those CodegenRequest.setComplex finds by reflection.
	public void setProperties(AssociationList properties)
	{
		setAssociation("Properties", properties);
	}
	public void setPropertySets(AssociationList propertySets)
	{
		setAssociation("PropertySets", propertySets);
	}
	public void setTargetTransformations(AssociationList targetTransformations)
	{
		setAssociation("TargetTransformations", targetTransformations);
	}
	public void setNotes(AssociationList notes)
	{
		setAssociation("Notes", notes);
	}
	public void setSubstitutionVariables(AssociationList substitutionVariables)
	{
		setAssociation("SubstitutionVariables", substitutionVariables);
	}
	public void setTransformationSources(AssociationList transformationSources)
	{
		setAssociation("TransformationSources", transformationSources);
	}
	public void setTriggeredEvents(AssociationList triggeredEvents)
	{
		setAssociation("TriggeredEvents", triggeredEvents);
	}
	public void setClassifierSources(AssociationList classifierSources)
	{
		setAssociation("ClassifierSources", classifierSources);
	}
	public void setClassifierTargets(AssociationList classifierTargets)
	{
		setAssociation("ClassifierTargets", classifierTargets);
	}
	public void setComputeLocations(AssociationList computeLocations)
	{
		setAssociation("ComputeLocations", computeLocations);
	}
	public void setFeatureMaps(AssociationList featureMaps)
	{
		setAssociation("FeatureMaps", featureMaps);
	}
	public void setSourceSpecifications(AssociationList sourceSpecifications)
	{
		setAssociation("SourceSpecifications", sourceSpecifications);
	}
	public void setSteps(AssociationList steps)
	{
		setAssociation("Steps", steps);
	}
	public void setColumns(AssociationList columns)
	{
		setAssociation("Columns", columns);
	}
	public void setTablePackages(AssociationList tablePackages)
	{
		setAssociation("TablePackages", tablePackages);
	}
	public void setSourceTransformations(AssociationList sourceTransformations)
	{
		setAssociation("SourceTransformations", sourceTransformations);
	}
	public void setFeatureSources(AssociationList featureSources)
	{
		setAssociation("FeatureSources", featureSources);
	}
	public void setFeatureTargets(AssociationList featureTargets)
	{
		setAssociation("FeatureTargets", featureTargets);
	}
	public void setDeployedComponents(AssociationList deployedComponents)
	{
		setAssociation("DeployedComponents", deployedComponents);
	}
	public void setJobActivities(AssociationList jobActivities)
	{
		setAssociation("JobActivities", jobActivities);
	}
	public void setTransformationTargets(AssociationList transformationTargets)
	{
		setAssociation("TransformationTargets", transformationTargets);
	}
	public void setExtensions(AssociationList extensions)
	{
		setAssociation("Extensions", extensions);
	}
	public void setSourceCodes(AssociationList sourceCodes)
	{
		setAssociation("SourceCodes", sourceCodes);
	}
	public void setIndexes(AssociationList indexes)
	{
		setAssociation("Indexes", indexes);
	}
	public void setSpecTargetTransformations(AssociationList specTargetTransformations)
	{
		setAssociation("SpecTargetTransformations", specTargetTransformations);
	}
	public void setSetProperties(AssociationList setProperties)
	{
		setAssociation("SetProperties", setProperties);
	}
	public void setPrototypeProperties(AssociationList prototypeProperties)
	{
		setAssociation("PrototypeProperties", prototypeProperties);
	}
	public void setUsedByPackages(AssociationList usedByPackages)
	{
		setAssociation("UsedByPackages", usedByPackages);
	}
	public void setInitProcesses(AssociationList initProcesses)
	{
		setAssociation("InitProcesses", initProcesses);
	}
	public void setSoftwareTrees(AssociationList softwareTrees)
	{
		setAssociation("SoftwareTrees", softwareTrees);
	}
	public void setPredecessors(AssociationList predecessors)
	{
		setAssociation("Predecessors", predecessors);
	}
	public void setSuccessors(AssociationList successors)
	{
		setAssociation("Successors", successors);
	}
	public void setPredecessorDependencies(AssociationList predecessorDependencies)
	{
		setAssociation("PredecessorDependencies", predecessorDependencies);
	}
	public void setSuccessorDependencies(AssociationList successorDependencies)
	{
		setAssociation("SuccessorDependencies", successorDependencies);
	}
	public void setTransformations(AssociationList transformations)
	{
		setAssociation("Transformations", transformations);
	}
	public void setUsingPrototypes(AssociationList usingPrototypes)
	{
		setAssociation("UsingPrototypes", usingPrototypes);
	}
	public void setMembers(AssociationList members)
	{
		setAssociation("Members", members);
	}
	public void setSourceClassifierMaps(AssociationList sourceClassifierMaps)
	{
		setAssociation("SourceClassifierMaps", sourceClassifierMaps);
	}
	public void setTargetClassifierMaps(AssociationList targetClassifierMaps)
	{
		setAssociation("TargetClassifierMaps", targetClassifierMaps);
	}
	public void setTriggeringTransforms(AssociationList triggeringTransforms)
	{
		setAssociation("TriggeringTransforms", triggeringTransforms);
	}
	public void setJobs(AssociationList jobs)
	{
		setAssociation("Jobs", jobs);
	}
	public void setActivities(AssociationList activities)
	{
		setAssociation("Activities", activities);
	}
	public void setUsingPackages(AssociationList usingPackages)
	{
		setAssociation("UsingPackages", usingPackages);
	}
	public void setAssociatedRowSelectors(AssociationList list)
	{
		setAssociation("AssociatedRowSelector", list);
	}
	public void setOrderByForSelects(AssociationList list)
	{
		setAssociation("OrderByForSelect", list);
	}
	public void setTables(AssociationList list)
	{
		setAssociation("Table", list);
	}
	public void setOwningFiles(AssociationList list)
	{
		setAssociation("OwningFile", list);
	}
	public void setOwningPhysicalTables(AssociationList list)
	{
		setAssociation("OwningPhysicalTable", list);
	}
	public void setStoredConfigurations(AssociationList list)
	{
		setAssociation("StoredConfiguration", list);
	}
	public void setOwningObjects(AssociationList list)
	{
		setAssociation("OwningObject", list);
	}
	public void setOwningClassifierMaps(AssociationList list)
	{
		setAssociation("OwningClassifierMap", list);
	}
	public void setOwningTypes(AssociationList list)
	{
		setAssociation("OwningType", list);
	}
	public void setAssociatedObjects(AssociationList list)
	{
		setAssociation("AssociatedObject", list);
	}
	public void setAssociatedPropertySets(AssociationList list)
	{
		setAssociation("AssociatedPropertySet", list);
	}
}
