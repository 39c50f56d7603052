/*
 * Generates the SAS program text for a job into the shared CodegenRequest buffer. codeGen guards
 * against re-entry through the request's context list, loads job metadata when needed and hands
 * off to codeGenSelfOnly. codeGenSelfOnly then writes, in a fixed order: macro setup, job-status
 * and process-statistics setup, return-code setup, the pre-process step, parallel options, each
 * activity's code or the job's user-written code, condition checks, the post-process step, and the
 * process-statistics table and reports. The steps pass information through global data flags on
 * the request (JobStatus, Process Stats, Macro Variables), so each setup method must run before
 * the methods that read its flag.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.Transformation;
import com.ralnoro.metadata.TransformationActivity;
import com.ralnoro.workspace.OptionsPropertyHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Is simply an "override" of CodeGenRoot that  handles additional coding generation
 * for Job processing and parallel processing.
 */
public class JobCG extends CodeGenRoot implements CodeGenInterface {

    /**
     * Shared message source for every comment line, section comment and column label written into
     * the generated code.
     */
    private static CodegenResource bundle = new CodegenResource(JobCG.class);

    /**
     * Option names are looked up on the job through OptionsPropertyHandler, while JOB_STATUS is
     * compared with an event's name in doCodeConditionCheck.
     */
    private final static String MACROS = "MACROS"; 
    private final static String JOB_STATUS = "Job Status"; 
    private final static String PARALLEL_OPTION = "PARALLEL"; 
    private final static String PARALLEL_NESTING_OPTION = "PARALLEL_NESTING"; 
    private final static String PIPING_OPTION = "PIPING";
    
    /**
     * A PARALLEL_NESTING value equal to MAXIMUM, ignoring case, maps to MAXIMUM_INT, which is -1;
     * any value that does not parse as an integer maps to it as well.
     */
    private final static String MAXIMUM = "MAXIMUM"; 
    private final static int MAXIMUM_INT = -1;

    /**
     * Generates code for this class
     * @param cgReq a CodegenRequest object containing information regarding the code
     * generation request being made and about the users current workspace session
     * @throws MdException metadata exception
     * @throws CodegenException codegen exception  
     *
     */
    public void codeGen(CodegenRequest cgReq) throws MdException {
        Job job = (Job) getMetadataClass();
        // The job's fully qualified ID is added to the context list before any generation starts,
        // so a second call for the same job in the same request returns at once and writes
        // nothing.
        if (cgReq.onContextList(job.getFQID())) {
            return;
        }
        cgReq.addContextList(job.getFQID());
        // Sets the job as the request's current transformation before generation; codeGenSelfOnly
        // sets it again after the activities have run.
        cgReq.setCurrentTransformation(job);
        // The full job metadata is fetched through GetMetadataUtil only when the activity list
        // reports state 0; any other state leaves the list as it is.
        if (job.getJobActivities(false).getState() == 0) { // don't force
            GetMetadataUtil.getJobMetadata(job);
        }
        codeGenSelfOnly(cgReq);
    }

    /**
     * Generates code for this class  (the "Self-only" portion is called because this variation 
     * of CodeGen does not call codeGen for the metadata objects associated with this one
     * 
     * @param cgReq a CodegenRequest object containing information regarding the code
     * generation request being made and about the users current workspace session
     * @throws MdException metadata exception
     */
    public void codeGenSelfOnly(CodegenRequest cgReq) throws MdException {
        // The job comment is written even for an inactive job because the active check comes after
        // it; an isActive value of 0 or less stops all further output.
        Job job = (Job) getMetadataClass();
        cgReq.addJobComment(job);

        if (job.getIsActive() <= 0) {
            // first check active. If inactive, bail
            return;
        }
            
        doMacroVariablesSetup(cgReq, job);  // setup macro variables (nice to have at front of program for debugging etc)
        
        // Order matters here: setupProcessStats and doCodeConditionCheck both read the JobStatus
        // flag set here, and setupProcessStats sets the Process Stats flag that createProcessStats
        // checks at the end.
        doJobStatusSetup(cgReq, job);  // Setup Job Status info
        setupProcessStats(cgReq);      // Setup Process Statistic Data
        doReturnCodeSetup(cgReq);              // ...along with the return code business

        // mprint makes the SAS log show the statements produced by macro execution, which covers
        // the macro-based condition checks written later.
        cgReq
            .addSourceCode("options mprint; \n\n");

        // PreProcess
        doProcess(cgReq, job, "PreProcess");

        // Prior to processing the job activities, check whether we have parallel processing turned on.
        setupParallelProcessing(cgReq);

        // Activities are generated only when the user-defined flag is 0 or less, each through its
        // own codegen class and in list order; a user-defined job gets its user-written code from
        // genUWC instead.
        if (job.getIsUserDefined() <= 0) { //job activities
            for (int i = 0; i < job.getJobActivities().size(); i++) {
                CodeGenUtil.getCodeGenClass((TransformationActivity) job.getJobActivities().get(i)).codeGen(cgReq);
            }
        } else { //User-defined Code
            cgReq.genUWC(job);
        }

        // Finally, fill out the details for any conditions that were hit...
        cgReq.setCurrentTransformation(job);
        // Resetting the current transformation here means the condition checks and the
        // post-process step are generated with the job as the current transformation, whatever the
        // activities set.
        doCodeConditionCheck(cgReq, job);

        // PostProcess
        doProcess(cgReq, job, "PostProcess");

        // Create Process Statistics...
        createProcessStats(cgReq);
    }

    /**
     * Writes the user-written code of the first linked transformation whose role equals
     * processRole. Sources are searched for PreProcess and targets for PostProcess; any other role
     * writes nothing. The search stops at the first role match even when that transformation is
     * inactive (isActive not 1), so at most one pre- or post-process step is generated.
     */
    private void doProcess(
        CodegenRequest cgReq,
        Job job,
        String processRole) throws MdException {
        
        int processs = 0;
        AssociationList processSource = null; 
        if (processRole.equals("PreProcess")) {
            processSource =  job.getTransformationSources();
        } else if (processRole.equals("PostProcess")) {
            processSource = job.getTransformationTargets();
        } else {
            return;
        }

        for (int i = 0; i < processSource.size(); i++) {
            Root targetCheck = (Root) processSource.get(i);
            // Entries that are not Transformation objects are skipped.
            if (targetCheck instanceof Transformation) {
                Transformation transform = (Transformation) targetCheck;
                if (transform.getTransformRole().equals(processRole)) {
                    if (transform.getIsActive() == 1) { 
                        // Uses genUWC, as a user-defined job does, so pre- and post-process steps
                        // contribute user-written code rather than activity codegen.
                        cgReq.genUWC(transform); // the transformation execution order does NOT matter
                    }
                    processs++;
                    break;
                }
            }
            if (processs > 0) {
                break;
            }
        
        }
        return;
    }
    
    /**
     * Writes setup code only when the job's MACROS option converts to true; false is passed to
     * stringToBoolean as the default. The output is the metadata macro and option text for the
     * current server, then a jobID macro variable that holds the job's fully qualified ID wrapped
     * in %quote.
     */
    private void doMacroVariablesSetup(CodegenRequest cgReq, Job job) throws MdException {
        
        OptionsPropertyHandler propertyHandler = new OptionsPropertyHandler(job);
        // See if the macros option was turned on...
        boolean macrosOn = propertyHandler.stringToBoolean(
                                propertyHandler.getSpecificOptionValue(MACROS), 
                                false);  // Default to FALSE
        if (macrosOn) {
            ServerContext sc = cgReq.getCurrentServer();
            CharSequence macroSetup = cgReq
                                        .getSASCodeGeneration()
                                        .getMetadataMacrosAndOptions(job, sc, false);
            
            cgReq.addSourceCode(
                macroSetup.toString())
                .addSourceCode("%let jobID = %quote(")
                .addSourceCode(job.getFQID())
                .addSourceCode(");\n\n");
            cgReq.setGlobalData("Macro Variables", "Y");
        }

    }

    /**
    * 	Writes generated SAS code to create a return code variable.
    *
    * @param cgReq CodegenRequest object passed into function 
    */
    protected void doReturnCodeSetup(CodegenRequest cgReq) {
            cgReq.genReturnCodeSetup();
    }
    /**
     * Always resets JobStatus to N first, so later readers see N unless an event with role
     * Condition12 is found. For the first such event only, it writes a data step that stores the
     * start datetime in etls_startTime, sets etls_jobName and zeroes the record and table macro
     * variables, and then sets JobStatus to Y.
     */
    protected void doJobStatusSetup(CodegenRequest cgReq, Job job)
        throws MdException {
        cgReq.setGlobalData("JobStatus", "N");
        AssociationList eventTriggers = job.getTriggeredEvents();
        if (!(eventTriggers.size() > 0)) {
            return;
        }

        for (int i = 0; i < eventTriggers.size(); i++) {
            Event event = (Event) eventTriggers.get(i);

            if (event.getEventRole().equals("Condition12")) {
                String tempStr = "";
                // The job name goes through the request's getEscapedMacroValue before it becomes
                // the value of the %let statement below.
                tempStr = cgReq.getEscapedMacroValue(job.getName());

                cgReq
                    .addCommentLine(
                        bundle.getString("JobCG.JobStatusSetup.msg.txt"))
                    .addSourceCode("data _null_; \n")
                    .indent()
                    .addSourceCode(
                        "call symput('etls_startTime',put(datetime(),datetime.));\n")
                    .unIndent()
                    .addSourceCode("run;\n\n")
                    .addSourceCode(
                        "" + "%let etls_jobName = " + tempStr + ";\n")
                    .addSourceCode("%let etls_recordsBefore = 0;\n")
                    .addSourceCode("%let etls_recordsAfter = 0;\n")
                    .addSourceCode("%let etls_lib = 0;\n")
                    .addSourceCode("%let etls_table = 0;\n\n");
                cgReq.setGlobalData("JobStatus", "Y");
                break;
            }
        }
        return;
    }
    
    /**
     * When JobStatus is Y, first records the end datetime in etls_endTime; createProcessStats
     * later uses it as the job's end time. Then, for each triggered event in order, writes the
     * macro calls from its action property set. Events not named Job Status are wrapped in a macro
     * etls_jobRCChk, whose body is the event's condition followed by a %do block. The Job Status
     * event's calls are written unwrapped under a section comment.
     */
    protected  void doCodeConditionCheck(CodegenRequest cgReq, Job job)
        throws MdException {

        // The result of getGlobalData is used with equals directly, so JobStatus must already be
        // set; doJobStatusSetup sets it unconditionally earlier in codeGenSelfOnly.
        if(cgReq.getGlobalData("JobStatus").equals("Y")) {
            cgReq
                .addSourceCode("data _null_; \n")
                .indent()
                .addSourceCode(
                    "call symput('etls_endTime',put(datetime(),datetime.));\n")
                .unIndent()
                .addSourceCode("run;\n\n");
        }

        AssociationList eventTriggers = job.getTriggeredEvents();
        // With no triggered events, only the optional end-time step is written.
        if(!(eventTriggers.size() > 0)){return;}

        //if there are any property sets, get the macro code...
        int j = 0;
        String tempStr = "";

        for (int i = 0; i < eventTriggers.size(); i++) {
            Event trigEvent = (Event) eventTriggers.get(i);

            // Every triggered event must have at least one property set; an event without one
            // stops generation with a CodegenException.
            if (trigEvent.getPropertySets().size() <= 0) {
                throw new CodegenException(bundle.getString("ReturnCodeCheck.NoPropertySets.msg.txt"));
            }
            // This test matches on the event's name, not on its role as the setup methods do.
            if (!(trigEvent.getName().equals(JOB_STATUS))) {    //** Job Condition/Action
                // The trimmed condition text goes directly in front of %do, so the action calls
                // run only as that text directs. Each such event defines etls_jobRCChk under the
                // same name and invokes it right after %mend, so each definition runs before the
                // next event replaces it.
                cgReq
                    .addCommentLine(bundle.getString("JobCG.JobReturnCodeCheck.msg.txt"))
                    .addSourceCode("%macro etls_jobRCChk; \n")
                    .indent()
                    .addSourceCode(trigEvent.getCondition().trim())
                    .addSourceCode("\n")
                    .addSourceCode("%do; \n")
                    .indent();

                // getActionsPropertySet is called with true; each of its set properties yields one
                // macro call string, written in list order.
                AssociationList actionSets = CodeConditionOptionsUtil
                    .getActionsPropertySet(trigEvent, true)
                    .getSetProperties();
                for (j = 0; j < actionSets.size(); j++) {
                    Property currentSetProp = (Property) actionSets.get(j);

                    // Let CodeConditionOptionsUtil.getActionMacroCall() scream out the error if non-existent:
                    tempStr = CodeConditionOptionsUtil.getActionMacroCall(currentSetProp); 
                    cgReq.addSourceCode(tempStr);
                }
                cgReq
                    .unIndent()
                    .addSourceCode("%end; \n")
                    .unIndent()
                    .addSourceCode("%mend etls_jobRCChk; \n")
                    .addSourceCode("%etls_jobRCChk; \n\n");
            }

            else {                      //** General Job Condition/Action
                cgReq
                    .addSectionComment(bundle.getString("JobCG.JobStatusCode.msg.txt"));

                AssociationList actionSets = CodeConditionOptionsUtil
                    .getActionsPropertySet(trigEvent, true)
                    .getSetProperties();
                for (j=0; j<actionSets.size(); j++) {
                    Property currentSetProp = (Property) actionSets.get(j);

                    // Let CodeConditionOptionsUtil.getActionMacroCall() scream out the error if non-existent:
                    tempStr = CodeConditionOptionsUtil.getActionMacroCall(currentSetProp); 
                    cgReq.addSourceCode(tempStr);
                }
            }
        }
        return;
    }
        
        
    /**
     * Setup parallel processing data for later use during codegen (and in various subclasses)...
     * @param cgReq Current Codegen request available at current node of program
     */
    private void setupParallelProcessing(CodegenRequest cgReq) throws MdException {
        // Reads PARALLEL and PIPING as booleans, with false as the default, and PARALLEL_NESTING
        // as a level count, then stores all three on the request for later stages of generation.
        // It must run before the activity loop, which is why codeGenSelfOnly calls it immediately
        // before the activities are generated.
        Job job = (Job) getMetadataClass();

        OptionsPropertyHandler propertyHandler = new OptionsPropertyHandler(job);

        //Parallel Options
        boolean parallelOn = 
            propertyHandler.stringToBoolean(propertyHandler.getSpecificOptionValue(PARALLEL_OPTION), false);
        boolean pipingOn = 
            propertyHandler.stringToBoolean(propertyHandler.getSpecificOptionValue(PIPING_OPTION), false);

        // Parallel Nesting Levels
        String parallelNestingLevels = propertyHandler.getSpecificOptionValue(PARALLEL_NESTING_OPTION);
        int parallelLevels = -1;
        // parallelNestingLevels is used directly, so the option lookup must return a non-null
        // string. For example, "MAXIMUM" or "maximum" gives -1, "3" gives 3, and "two" or " 3"
        // throw NumberFormatException and fall back to -1.
        if (parallelNestingLevels.equalsIgnoreCase(MAXIMUM)) {
            parallelLevels = MAXIMUM_INT;
        } else {
            try {
                parallelLevels = Integer.valueOf(parallelNestingLevels).intValue();
            } catch (NumberFormatException e) {
                parallelLevels = MAXIMUM_INT;  // if anything is weird, just set to max
            }
        }
        // set the data relating to parallel processing codegen
        cgReq.setParallel(parallelOn);
        cgReq.setPiping(pipingOn);
        cgReq.setParallelNestLevels(parallelLevels);

        // The sascmd option is written once per job, after the pre-process step and before any
        // activity code, so it is in effect when parallel or piped activity code runs.
        if (parallelOn || pipingOn) {
        // Set the sascmd option
            cgReq
                .addSourceCode("options sascmd = \"!sascmd\"; \n\n");
        }
    }
    
    /**
     * Finds the first triggered event with role Condition13 and, if there is one, sets Process
     * Stats to Y for createProcessStats. The start datetime is written into etls_startTime here
     * only when JobStatus is not Y, because doJobStatusSetup has already captured it in that case;
     * so doJobStatusSetup must run first.
     */
    protected void setupProcessStats(CodegenRequest cgReq)
        throws MdException {

        int i = 0;
        Event event = null;

        Job job = (Job) getMetadataClass();

        AssociationList eventTriggers = job.getTriggeredEvents();
        if(!(eventTriggers.size() > 0)) {return;}

        for (i=0; i<eventTriggers.size(); i++) {

            event = (Event) eventTriggers.get(i);

            if (event.getEventRole().equals("Condition13")) {
                if (!cgReq.getGlobalData("JobStatus").equals("Y")) {
                    cgReq
                        .addCommentLine(bundle.getString("JobCG.ProcessStatsSetup.msg.txt"))
                        .addSourceCode("%let etls_startTime = %sysfunc(datetime(), datetime.); \n\n");
                }
                cgReq.setGlobalData("Process Stats", "Y");
                break;
            }
        }
        return;
    }

    /**
    *   Creates the process statistics table from the symbols created prior to 
    *   invoking this method from each of the job activities encountered for the
    *   job activities themselves and all nested and parallel tasks thereof.
    *   <p>
    *   Finally, it fills in return code and other process statistic data from
    *   the Job (the most current incarnation thereof) and the environment up 
    *   to this point (macros for example)
    * 
    *   @param cgReq request data and tracking info object
    * 
    */
    protected void createProcessStats(CodegenRequest cgReq) throws MdException {

        // Runs only when setupProcessStats found a Condition13 event. The process number is
        // incremented first, and then the job's own statistics table is generated through
        // genCreateProcessStatTable.
        if(!cgReq.getGlobalData("Process Stats").equals("Y")) { return; }

        cgReq.incrementProcessNumber();

        //for the time of the Job Process, use the value from the last Job Status check
        int i = 0;
        Event event = null;

        Job job = (Job)getMetadataClass();
        // With JobStatus Y, the end time is the etls_endTime value captured by
        // doCodeConditionCheck, read as a datetime literal; otherwise datetime() is evaluated when
        // the generated code runs. The start time always comes from etls_startTime and the return
        // code from job_rc.
        String endTimeString = "datetime()";
        if(!cgReq.getGlobalData("JobStatus").equals("Y")) {
            endTimeString = "datetime()";
        } else {
            endTimeString = "\"&etls_endTime\"dt";
        }
        cgReq
					.genCreateProcessStatTable(job,null,"\"&etls_startTime\"dt", endTimeString, "&job_rc");

        // Builds work.etls_ProcessStats. The attrib statements fix column order, lengths, formats
        // and labels, jobTime is set to the job's start, and the set statement that follows
        // concatenates every per-process table.
        cgReq
            .addSectionComment(bundle.getString("JobCG.ProcessStats.CreateTable.comment.txt"))
            .addSourceCode("data ")
            .addSourceCode("work")
            .addSourceCode(".etls_ProcessStats; \n\n")
            .indent()
            .addSourceCode(
                "attrib jobTime length=8 format=datetime19.2 informat=datetime. " +
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.JobTime.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib job length=$60 " +
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.Job.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib jobID length=$17 " +
                "label=\"" + 
                bundle.getString("JobCG.ProcessStats.JobID.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib task length=$8 " +
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.ParallelTask.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib step length=$60 " +
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.Step.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib stepID length=$16 " +
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.StepID.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib stepType length=$20 " +
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.StepType.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib recordType length=$8 " +
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.TypeOfRecord.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib recordNumber length=8 " +
                "label=\"" + 
                bundle.getString("JobCG.ProcessStats.RecordNumber.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib startTime length=8 format=datetime19.2 informat=datetime. " +
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.StartTime.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib endTime length=8 format=datetime19.2 informat=datetime. " +
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.EndTime.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib processTime length=8 format=time11.2 informat=time. " +
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.ProcessTime.Label.txt") +
                "\"; \n")
            .addSourceCode(
                "attrib returnCode length=8 " + 
                "label=\"" +
                bundle.getString("JobCG.ProcessStats.ReturnCode.Label.txt") +
                "\"; \n\n")
            .addSourceCode("jobTime = \"&etls_startTime\"dt; \n\n")
            .addSourceCode("set ");
        
        // For example, a process number of 2 yields set work.etls_ProcessStats_0
        // work.etls_ProcessStats_1 work.etls_ProcessStats_2, with each name after the first on its
        // own indented line; the same names are collected so that genTableDelete drops them once
        // the combined table is built.
        int processNumber = cgReq.getProcessNumber();
        List deleteTableList = new ArrayList(processNumber + 1);
        for (i = 0; i <= processNumber; i++) {
            if (i > 0) {
                cgReq.addSourceCode("\n    ");
            }
            String libPlusTable = new StringBuffer()
                .append("work")   
                .append(".etls_ProcessStats_")
                .append(String.valueOf(i)).toString();
            cgReq.addSourceCode(libPlusTable);
            
            deleteTableList.add(libPlusTable);
        }
        cgReq
            .addSourceCode("; \n\n")
            .unIndent()
            .addSourceCode("run; \n\n")
            .genTableDelete(deleteTableList);


        // check to see if properties exists...
        AssociationList eventTriggers = job.getTriggeredEvents();
        // Every event with role Condition13 is processed here, not just the first as in
        // setupProcessStats.
        if(!(eventTriggers.size() > 0)) {return;}

        for (i = 0; i < eventTriggers.size(); i++) {

            event = (Event) eventTriggers.get(i);

            if (event.getEventRole().equals("Condition13")) {
                int j = 0;

                // An event without property sets is skipped here instead of raising an error as in
                // doCodeConditionCheck; a null action set is also skipped.
                if (event.getPropertySets().size() > 0) {

                    PropertySet propertySet = null;

                    propertySet =
                        CodeConditionOptionsUtil
                            .getActionsPropertySet(event, true);

                    if (propertySet != null) {
                        AssociationList actionProps = propertySet.getSetProperties();

                        //Once we have the action PropertySet, parse each check set
                        for (j = 0; j < actionProps.size(); j++) {
                            // Each action property's default value names the action; values other
                            // than the four matched below produce no code.
                            String checkVal = ((Property)actionProps.get(j)).getDefaultValue();

                            if (checkVal.equals("DISPLAY_REPORT")) {
                                cgReq.addCommentLine(bundle.getString("JobCG.DisplayReport.comment.txt"));
                                genProcessReport(cgReq);
                            } 
                            else if (checkVal.equals("SAVE_REPORT")) {
                                // The first sub-property's default value is written unquoted after
                                // body=, so it must already be a valid ODS file specification; the
                                // report is placed between opening and closing the HTML
                                // destination, and nothing is written when there is no
                                // sub-property.
                                AssociationList assList =
                                    ((Property)actionProps.get(j)).getProperties();
                                if (!assList.isEmpty()) {
                                    String fileName =
                                        ((Property) assList.get(0)).getDefaultValue();
                                    cgReq.addCommentLine(bundle.getString("JobCG.SaveReport.comment.txt"))
                                        .addSourceCode("ods html body = ")  
                                        .addSourceCode(fileName)
                                        .addSourceCode("; \n\n");
                                    genProcessReport(cgReq);
                                    cgReq.addSourceCode("ods html close; \n\n");
                                }
                            } 

                            else if (checkVal.equals("EMAIL_REPORT")) {
                                // Sends procedure output to an email fileref named report through
                                // proc printto, prints the report, then ends the redirection with
                                // a bare proc printto. The address is the first sub-property value
                                // inside double quotes, and the subject is the bundle message
                                // formatted with the job name.
                                AssociationList assList =
                                    ((Property) actionProps.get(j)).getProperties();
                                if (!assList.isEmpty()) {
                                    //get the destination
                                    String emailAddress =
                                        ((Property) assList.get(0)).getDefaultValue();
                                    //get the Job Name
                                    String jobName = job.getName();

                                    cgReq.addCommentLine(bundle.getString("JobCG.EmailReport.comment.txt"))
                                        .addSourceCode("filename report email \"")
                                        .addSourceCode(emailAddress)
                                        .addSourceCode("\" subject= \"")
                                        .addSourceCode(bundle.messageString("JobCG.EmailSubject.txt", jobName))
                                        .addSourceCode("\"; \n\n")
                                        .addSourceCode("proc printto file = report; \n")
                                        .addSourceCode("run; \n\n");

                                    genProcessReport(cgReq);

                                    cgReq
                                        .addSourceCode("proc printto; \n")
                                        .addSourceCode("run; \n\n");
                                }
                            } 
                            else if (checkVal.equals("SAVE_TABLE")) {
                                // LIBREF defaults to work, and any sub-property with another name
                                // is taken as the table name, so when there are several the last
                                // one wins. With no table name nothing is appended; otherwise proc
                                // append adds the combined statistics to libref.table and creates
                                // that table if it does not exist.
                                String libref = "work";
                                String table = "";
                                AssociationList assList =
                                    ((Property) actionProps.get(j)).getProperties();
                                if (!assList.isEmpty()) {
                                    for (int k = 0; k < assList.size(); k++) {
                                        Property singleProp = (Property) assList.get(k);
                                        if (singleProp.getName().equals("LIBREF")) {
                                            libref =
                                                singleProp.getDefaultValue();
                                        } else {
                                            table =
                                                singleProp.getDefaultValue();
                                        }
                                    }
                                    if (table.length() != 0) {
                                        cgReq
                                            .addCommentLine(bundle.getString("JobCG.SaveTable.comment.txt"))
                                            .addSourceCode("proc append base = ")
                                            .addSourceCode(libref)   
                                            .addSourceCode(".")
                                            .addSourceCode(table)
                                            .addSourceCode(" data = ")
                                            .addSourceCode("work")   
                                            .addSourceCode(".etls_ProcessStats; \n")
                                            .addSourceCode("run; \n\n");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return;
    }

    /**
      Helper method used to generate process report
    */    
    private  void genProcessReport(CodegenRequest cgReq) {
        // Sorts work.etls_ProcessStats by job, jobTime and recordNumber because the print step's
        // by statement needs that order, then prints it grouped by job and jobTime. The task
        // column is listed only when parallel processing is on for the request. Output goes to
        // whatever destination the caller opened before the call.
        String taskVar = "";
        if (cgReq.isParallelOn()) {
            taskVar = "task ";
        }
        cgReq
            .addSourceCode("proc sort data = ")
            .addSourceCode("work")   
            .addSourceCode(".etls_ProcessStats; \n")
            .indent()
            .addSourceCode("by job jobTime recordNumber; \n")
            .unIndent()
            .addSourceCode("run; \n\n")
            .addSourceCode("options pageno = 1 nodate; \n\n")
            .addSourceCode("proc print data = ")
            .addSourceCode("work")   
            .addSourceCode(".etls_ProcessStats label noobs; \n")
            .indent()
            .addSourceCode("by job jobTime; \n")
            .addSourceCode("var step ")
            .addSourceCode(taskVar)
            .addSourceCode("startTime endTime processTime returnCode; \n")
         // could use a bundle here...
            .addSourceCode("title \"Process Statistics\"; \n")
            .unIndent()
        .addSourceCode("run; \n\n");
    }
}
