/*
 * Fetches the metadata that a job, a transformation activity or a transformation step needs for
 * code generation. Each public method lists the associations to fetch on the object itself. It
 * passes them, with an XML template wrapped in a TEMPLATES element, to
 * MetadataUtil.getMetadataAllDepths. The templates nest: the job template includes the activity
 * template, which includes the step template, so a job request carries the entries for all three
 * levels.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.TransformationActivity;
import com.ralnoro.metadata.TransformationStep;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>GetMetadataUtil</code> helper class which fetches the metadata
 * needed for code generation of the following objects:
 *
 * Job
 * TransformationActivity
 * TransformationStep
 */

public class GetMetadataUtil {

    /**
     * The constructor for <code>GetMetadataUtil</code>. This class
     * should not be instantiated.
     */
    private GetMetadataUtil() {
    }

    public static void getJobMetadata(Job job) throws MdException {

        // These are the association names for the job itself. The template supplies the entries
        // for the objects below it.
        List methods = new ArrayList();
        methods.add("JobActivities");
        methods.add("Properties");
        methods.add("TransformationSources");
        methods.add("TransformationTargets");
        
        // The second argument is passed as null and the trailing 28 as given. All three public
        // methods use this same pair.
        MetadataUtil.getMetadataAllDepths(job, null, methods, 
        "<TEMPLATES>" + getJobTemplate() + "</TEMPLATES>",
        28);
    }

    /**
     * Requests only Steps and SourceCode on the activity. The template then adds entries for
     * steps, sync steps, step precedences and everything in the step template.
     */
    public static void getTransformationActivityMetadata(TransformationActivity activity) throws MdException {

        List methods = new ArrayList();
        methods.add("Steps");
        methods.add("SourceCode");

        MetadataUtil.getMetadataAllDepths(activity, null, methods, 
        "<TEMPLATES>" + getTransformationActivityTemplate() + "</TEMPLATES>",
        28);
    }
    
    /**
     * TriggeredEvents is requested here because FileWriterCodegen.genCodeConditionCheck reads the
     * triggered events of a step.
     */
    public static void getTransformationStepMetadata(TransformationStep step) throws MdException {

        List methods = new ArrayList();
        methods.add("Transformations");
        methods.add("SourceCode");
        methods.add("TriggeredEvents");
        methods.add("Properties");

        MetadataUtil.getMetadataAllDepths(step, null, methods, 
        "<TEMPLATES>" + getTransformationStepTemplate() + "</TEMPLATES>",
        28);
    }
    
    private static String getJobTemplate() {

        StringBuffer format = new StringBuffer();
        
        // This is the entry for TransformationActivity objects reached from a job. It lists
        // TransformationTargets, which getTransformationActivityMetadata does not request for an
        // activity fetched on its own.
        format.append("<TransformationActivity>");
        format.append("<Steps/>");
        format.append("<SourceCode/>");
        format.append("<TransformationTargets/>");
        format.append("</TransformationActivity>");
        format.append(getTransformationActivityTemplate());

        return(format.toString());
    }

    /**
     * TransformationStep and SyncStep get identical entries, each with an empty TransformRole
     * attribute and the same eight child elements. A child added to one entry is not picked up by
     * the other.
     */
    private static String getTransformationActivityTemplate() {

        StringBuffer format = new StringBuffer();

        // TransformationStep
        format.append("<TransformationStep TransformRole=\"\">");
        format.append("<SuccessorDependencies/>");
        format.append("<Transformations/>");
        format.append("<Properties/>");
        format.append("<TriggeredEvents/>");
        format.append("<ComputeLocations/>");
        format.append("<PropertySets/>");
        format.append("<PredecessorDependencies/>");
        format.append("<UsingPrototype/>");
        format.append("</TransformationStep>");

        // SyncStep
        format.append("<SyncStep TransformRole=\"\">");
        format.append("<SuccessorDependencies/>");
        format.append("<Transformations/>");
        format.append("<Properties/>");
        format.append("<TriggeredEvents/>");
        format.append("<ComputeLocations/>");
        format.append("<PropertySets/>");
        format.append("<PredecessorDependencies/>");
        format.append("<UsingPrototype/>");
        format.append("</SyncStep>");
        
        format.append("<StepPrecedence>");
        format.append("<Predecessors/>");
        format.append("</StepPrecedence>");

        // Appending the step template makes the activity template also carry every entry of the
        // step template.
        format.append(getTransformationStepTemplate());

        return(format.toString());
    }

    /**
     * Holds the entries for objects that a step's transformations reach: classifier maps and
     * selects, feature maps, columns, indexes, properties and property sets, events, libraries,
     * catalog entries and deployment objects.
     */
    private static String getTransformationStepTemplate() {
        
        StringBuffer format = new StringBuffer();

        // ClassifierMap and Select share the same eight child elements. Select adds
        // OrderByForSelect and WhereForSelect.
        format.append("<ClassifierMap>");
        format.append("<ClassifierTargets/>");
        format.append("<PropertySets/>");
        format.append("<UsingPrototype/>");
        format.append("<ClassifierSources/>");
        format.append("<FeatureMaps/>");
        format.append("<AssociatedRowSelector/>");
        format.append("<SubstitutionVariables/>");
        format.append("<ComputeLocations/>");
        format.append("</ClassifierMap>");

        format.append("<Select>");
        format.append("<ClassifierTargets/>");
        format.append("<PropertySets/>");
        format.append("<UsingPrototype/>");
        format.append("<ClassifierSources/>");
        format.append("<FeatureMaps/>");
        format.append("<AssociatedRowSelector/>");
        format.append("<SubstitutionVariables/>");
        format.append("<ComputeLocations/>");
        format.append("<OrderByForSelect/>");
        format.append("<WhereForSelect/>");
        format.append("</Select>");
        
        format.append("<OrderByClause><Columns/></OrderByClause>");

        format.append("<FeatureMap>");
        format.append("<FeatureSources/>");
        format.append("<FeatureTargets/>");
        format.append("<SourceCode/>");
        format.append("<SubstitutionVariables/>");
        format.append("</FeatureMap>");
        
        // The Column entry carries empty SASColumnName and SASColumnType attributes alongside
        // PropertySets.
        format.append("<Column SASColumnName=\"\" SASColumnType=\"\">");
        format.append("<PropertySets/>");
        format.append("</Column>");
        
        format.append("<Index><Columns/><Properties/></Index>");
        
        format.append("<Prototype><PrototypeProperties/><Properties/></Prototype>");
        
        format.append("<Property><OwningType/><SpecTargetTransformations/>");
        format.append("<StoredConfiguration/><Properties/></Property>");
        
        format.append("<Transformation><SourceSpecifications/></Transformation>");
        format.append("<PhysicalTable><Columns/><PropertySets/><Properties/><TablePackage/><Indexes/></PhysicalTable>");
        format.append("<DataTable><Columns/><PropertySets/><Properties/><TablePackage/>");
        format.append("<Properties/></DataTable>");

        // SetProperties is what genCodeConditionCheck walks, through getSetProperties, on an
        // event's actions property set.
        format.append("<PropertySet><Properties/><SetProperties/></PropertySet>");
        format.append("<SASLibrary><DeployedComponents/><UsingPackages/><Properties/>");
        format.append("<Aliases/></SASLibrary>");

        // Event lists PropertySets, which genCodeConditionCheck requires to be non-empty for
        // condition events.
        format.append("<Event><PropertySets/></Event>");

        format.append("<Variable><AssociatedObject/></Variable>");

        format.append("<DeployedPackage><DeployedComponents/><UsedByPackages/></DeployedPackage>");
        format.append("<DeployedComponent><SourceConnections/><ProviderConnections/>");
        format.append("<ServiceTypes/><Properties/></DeployedComponent>");
        
        format.append("<SASClientConnection><ScriptFiles/><Properties/></SASClientConnection>");
        
        format.append("<SASCatalogEntry><Properties/><Directories/>");
        format.append("<AssociatedSASCatalog/></SASCatalogEntry>");
        
        // Returns a flat sequence of entries with no root element. The public methods add the
        // TEMPLATES element around it.
        return(format.toString());
    }
}
