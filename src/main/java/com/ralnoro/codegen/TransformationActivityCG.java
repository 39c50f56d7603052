package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.RelationalSchema;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.TransformationActivity;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.Util;
import com.ralnoro.metadata.WorkTable;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.ServerSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * TransformationActivityCG generates code for the steps of a transformation activity,
 * including parallel tasks and steps that run on other servers.
 */

public class TransformationActivityCG extends CodeGenRoot
{
    /**
     * Pairs a step with a list of related steps. In buildDTree that list holds the step's
     * predecessors within the activity, so a node with an empty list can be emitted first.
     */
    protected class DTreeNode
    {
        private TransformationStep m_step;
        private List m_nextSteps;

        protected DTreeNode(TransformationStep root, List next)
        {
            m_step = root;
            m_nextSteps = next;
        }

        public String getStepID()
        {
            return (m_step.getFQID());
        }

        public String getStepName()
        {
            return (m_step.getName());
        }

        public TransformationStep getStep()
        {
            return (m_step);
        }

        public List getNextSteps()
        {
            return (m_nextSteps);
        }
    }

    /**
     * Class for holding the Task information such as the task start/stop and group number.
     */
    private class Task
    {
        private int m_group;
        private int m_task;
        private String m_name;
        private boolean m_start;

        private Task(int group, int task, boolean start)
        {
            m_group = group;
            m_task = task;
            m_start = start;
            // The name is also the remote session name in signon, rsubmit and waitfor, and part of
            // a macro variable name; group 2, task 3 gives Task_2_3.
            m_name = "Task_" + String.valueOf(m_group) + "_" + String.valueOf(m_task);
        }

        private boolean isStart()
        {
            return m_start;
        }

        protected int getGroup()
        {
            return m_group;
        }

        protected int getTask()
        {
            return m_task;
        }

        protected String getName()
        {
            return m_name;
        }

        public String toString()
        {
            if (isStart())
            {
                return "Start " + m_name;
            }
            return "Stop " + m_name;
        }
    }

    /**
     * Start Task Class.
     */
    private class StartTask extends Task
    {
        private StartTask(int group,
                          int task)
        {
            super(group, task, true);
        }
    }

    /**
     * Stop Task Class.
     */
    private class StopTask extends Task
    {
        private StopTask(int group,
                         int task)
        {
            super(group, task, false);
        }
    }
    
    /**
     * Neighbours of a step inside this activity, copied once at construction. Both lists can hold
     * the same step more than once when it appears in several precedences.
     */
    private class ProcessStep
    {
      private TransformationStep m_step;
      private List m_nextSteps;
      private boolean m_multipleNextSteps;
      private boolean m_anyNextSteps;
      private List m_prevSteps;
      private boolean m_multiplePrevSteps;
      private boolean m_anyPrevSteps;

      private ProcessStep(TransformationStep step) throws MdException{
          m_step = step;
          
          // Get all the previous steps of this activity.
          AssociationList activitySteps = ((TransformationActivity)getMetadataClass()).getSteps();
          m_prevSteps = new ArrayList();
          // A precedence in which this step is a successor names its predecessors, so previous
          // steps come from the successor dependencies and next steps from the predecessor
          // dependencies. Both lists are filled in reverse association order.
          AssociationList assocList = m_step.getSuccessorDependencies();
          for (int i = assocList.size() - 1; i >= 0; i--) {
              AssociationList subList = ((StepPrecedence)assocList.get(i)).getPredecessors();
              m_prevSteps.addAll(subList);
          }
          // Drops neighbours outside this activity, so a step linked only to outside steps counts
          // as having no previous steps.
          m_prevSteps.retainAll(activitySteps);

          m_multiplePrevSteps = (m_prevSteps.size() > 1);
          m_anyPrevSteps = !(m_prevSteps.isEmpty());
          
          
          // Get all the next steps of this activity.
          m_nextSteps = new ArrayList();
          assocList = m_step.getPredecessorDependencies();
          for (int i = assocList.size() - 1; i >= 0; i--){
              AssociationList subList = ((StepPrecedence)assocList.get(i)).getSuccessors();
              m_nextSteps.addAll(subList);
          }
          m_nextSteps.retainAll(activitySteps);

          m_multipleNextSteps = (m_nextSteps.size() > 1);
          m_anyNextSteps = !(m_nextSteps.isEmpty());          
      }
      
      private TransformationStep getStep(){
          return(m_step);
      }
      
      private List getPrevSteps(){
          return(m_prevSteps);
      }
      
      private List getNextSteps(){
          return(m_nextSteps);
      }
      
      private boolean hasMultiplePrevSteps(){
          return(m_multiplePrevSteps);
      }
    
      private boolean hasMultipleNextSteps(){
          return(m_multipleNextSteps);
      }

      private boolean hasAnyPrevSteps(){
          return(m_anyPrevSteps);
      }
    
      private boolean hasAnyNextSteps(){
          return(m_anyNextSteps);
      }

      public String toString(){
          return(m_step.getName());
      }      
      
    }

    /**
     * Maps each TransformationStep of the activity to its ProcessStep. Filled by createSteps and
     * read by sortSteps, createTasks and createSyncTasks, so createSteps must run first.
     */
    private HashMap m_stepHashMap;
    
    /**
     * Generates the code for each step of this activity.
     */

    public void codeGen(CodegenRequest request) throws MdException
    {

        TransformationActivity ta = (TransformationActivity) getMetadataClass();
        // Each activity is generated at most once per request. Its ID is recorded before any step
        // code, so a nested request for this activity returns here.
        if (request.onContextList(ta.getFQID()))
        {
            // Code for this activity has already been generated.
            return;
        }

        request.addContextList(ta.getFQID());

        // Load the activity metadata if it has not been retrieved yet.
        if (ta.getSteps(false).getState() == 0)
        {
            GetMetadataUtil.getTransformationActivityMetadata(ta);
        }

        // Dont generate code for userdefined activies.
        if (ta.getIsUserDefined() == 0)
        {
            // Ascertain the context for the pro.
            ServerContext scProc = request.getAppServerContext();

            // Variables used for the job.
            List deployed_tree = null;

            boolean isParallelOn = request.isParallelOn();
            boolean isPipingOn = request.isPipingOn();
            // Three shapes of list come out of here: DTreeNodes for an ordinary job,
            // TransformationSteps in dependency order for piping, and ProcessSteps interleaved
            // with Start and Stop tasks for parallel runs. The loop below handles all of them.
            if (!isParallelOn && !isPipingOn)
            {
                // Build the dependency tree for an ordinary Job.
                deployed_tree = buildDTree(ta);
            }
            else
            {
                deployed_tree = createSteps();
                if (isParallelOn){
                    deployed_tree = createTasks(deployed_tree);
                }
            }

            try
            {
                // Remember current server context.
                ServerContext scCurrent = request.getCurrentServer();
                
                // Always true, so the external-table and remote submit handling below runs for
                // every step.
                boolean checkTables=true;                
                
                // Variable used for parallel processing.
                // Keeps track of the wait statement for each task.
                HashMap taskMap = new HashMap();
                int numParallelTasks = request.getParallelNestLevels();
                
                //Remember the tasks that need to be completed.
                //Used for Parallel processing.
                Stack tasks = new Stack();
                
                // Remote sessions get the parent's WORK path through this macro variable, so each
                // rsubmit block can assign etlswork to the same directory.
                if (request.isParallelOn()){
                    // Get the work directory path.  This is used to define the work libref.
                    request.addSourceCode("%let etls_workPath = %sysfunc(pathname(");
                    request.addSourceCode("work")
                           .addSourceCode(")); \n\n");
                }
                
                // Generate custom code for each step
                for (int i = 0; i < deployed_tree.size(); i++)
                {
                    Object entry = deployed_tree.get(i);
                    // Get the transformation step.
                    TransformationStep curStep = null;
                    
                    if (entry instanceof DTreeNode){
                        curStep = ((DTreeNode)entry).getStep();
                    }else if (entry instanceof ProcessStep){
                        curStep = ((ProcessStep)entry).getStep();
                    }else if (entry instanceof TransformationStep){
                        curStep = (TransformationStep)entry;
                    }else if (entry instanceof Task){
                        Task task = (Task)entry;
                        String taskName = task.getName();
                        int groupNo = task.getGroup();
                        
                        // Code for Start task.
                        if (entry instanceof StartTask){
                            // Nesting is capped at getParallelNestLevels() open tasks. A skipped
                            // StartTask is not pushed, and a StopTask only acts when it matches
                            // the task on top of the stack.
                            if (numParallelTasks == tasks.size()){
                                continue;
                            }
                            request.setCurrentParallelTask(taskName);
                            request.addSectionComment(bundle.messageString("TransformationActivityCG.ParallelTask.Start.comment.txt", taskName));
                            //Store start time into
                            if (request.getGlobalData("Process Stats").equals("Y")){
                                request.addSourceCode("%let etls_taskStart_")
                                    .addSourceCode(taskName).addSourceCode(" = %sysfunc(datetime(), datetime.); \n\n");
                            }
                            // job_rc is passed into the remote session and back out with %sysrput
                            // at the StopTask. wait = no lets the following tasks start before
                            // this one ends.
                            request.addSourceCode("signon ").addSourceCode(taskName)
                                   .addSourceCode("; \n\n").addSourceCode("%syslput job_rc = &job_rc; \n")
                                   .addSourceCode("%syslput etls_workPath = &etls_workPath; \n\n")
                                   .addSourceCode("rsubmit ")
                                   .addSourceCode(taskName)
                                   .addSourceCode(" wait = no; \n\n").indent()
                                   .addSourceCode("libname etlswork \"&etls_workPath\"; \n\n").genReturnCodeSetup();
                            // Only StartTasks are pushed, which is what makes the cast in the
                            // StopTask branch hold.
                            tasks.push(entry);
                            continue;
                        }

                        // Code for Stop task.
                        if (entry instanceof StopTask){
                            // A StopTask with no open task, or one that does not match the
                            // innermost open task, emits nothing.
                            StartTask tmpTask = tasks.isEmpty() ? null : (StartTask)tasks.peek();
                            if (tmpTask == null){
                                continue;
                            }
                            
                            int tmpTaskGroup = tmpTask.getGroup();
                            int tmpTaskNo = tmpTask.getTask();
                            int taskNo = task.getTask();
                            
                            // Found corresponding start task.
                            if (tmpTaskGroup == groupNo && tmpTaskNo == taskNo){
                                request.addSourceCode("%sysrput job_rc = &job_rc; \n\n").unIndent()
                                    .addSourceCode("endrsubmit; \n")
                                    .addSourceCode("signoff ").addSourceCode(taskName).addSourceCode("; \n");
                                
                                if (request.getGlobalData("Process Stats").equals("Y")){
                                    request.incrementProcessNumber();
                                    // The activity must belong to at least one job, and the
                                    // statistics row is written for the first one. The start time
                                    // goes in as a datetime literal, e.g.
                                    // "&etls_taskStart_Task_2_1"dt.
                                    Job job = (Job)ta.getJobs(false).get(0);
                                    request.addSourceCode("\n");
                                    request.genCreateProcessStatTable(job,
                                                                      curStep,
                                                                      new StringBuffer().append("\"&etls_taskStart_").append(taskName).append("\"dt").toString(),
                                                                      "datetime()",
                                                                      ".");
                                }

                                request.addSectionComment(bundle.messageString("TransformationActivityCG.ParallelTask.Stop.comment.txt", taskName)).addSourceCode("\n");
                                
                                // Add current task to the list of all tasks collected.
                                if (!taskMap.containsKey(new Integer(groupNo))){
                                    // Each group has one wait list. The buffer is never cleared,
                                    // so a later waitfor for the same group also names its earlier
                                    // tasks.
                                    taskMap.put(new Integer(groupNo), new StringBuffer());
                                }
                                StringBuffer waitList = ((StringBuffer)taskMap.get(new Integer(groupNo)));
                                waitList.append(" ").append(taskName);
                                
                                // Wait for all tasks if this is the last task for the group.
                                boolean waitOfTasks = false;
                                // A wait follows the last task of a run of consecutive tasks in
                                // one group. That is either the final entry or a Stop whose next
                                // entry is not a StartTask of this group. For Stop Task_2_1, Start
                                // Task_2_2, ..., Stop Task_2_2, only the second stop gets "waitfor
                                // _ALL_ Task_2_1 Task_2_2".
                                if (i == deployed_tree.size() - 1){
                                    waitOfTasks = true;
                                }else{
                                    Object tmpObj = deployed_tree.get(i+1);
                                    if ((tmpObj instanceof StartTask && task.getGroup() != ((Task)tmpObj).getGroup())||
                                        (!(tmpObj instanceof StartTask))){
                                        waitOfTasks = true;
                                    }
                                }

                                // Generate wait statement of all tasks.
                                if (waitOfTasks){
                                    waitList = ((StringBuffer)taskMap.get(new Integer(groupNo)));
                                    request.addSourceCode("waitfor _ALL_").addSourceCode(waitList).addSourceCode("; \n\n");
                                }
    
                                request.setCurrentParallelTask("");
                                tasks.pop();
                            }
                        }
                        
                        
                        // Task entries and entries of any other type produce no step code.
                        continue;
                    }else{
                        continue;
                    }
                    
                    // Get the code generation object.
                    CodeGenInterface stepCG = CodeGenUtil.getCodeGenClass(curStep);

                    // Find where we execute the code for this step.
                    ServerContext scExecute = getServerForStep(curStep, request.getCurrentServer());

                    // Is this step a transfer step?
                    if (TransformationActivityCG.isTransferStep(curStep))
                    {
                        // A transfer step runs on the server of the previous step.
                        scExecute = getPreviousServer(curStep, scProc);
                        // The flag is present only while this transfer step is generated; it is
                        // removed after the step.
                        request.setGlobalData(TransformationActivityCG.TRANSFER_ROLE,"Y");
                    }

                    // Every step ends with a server; a step with no resolvable location uses the
                    // request's application server.
                    if (scExecute==null)
                    {
                        scExecute = scProc;
                    }
                    
                    

                    // A step reading from an external table runs on that table's server.
                    if (checkTables)
                    {
                        // Only the first source of the first transformation is checked. An
                        // external source overrides the server chosen above, transfer steps
                        // included, and falls back to the application server when the table names
                        // none.
                        AssociationList lstMaps = curStep.getTransformations();
                        if(!lstMaps.isEmpty()){
                            ClassifierMap singleMap = (ClassifierMap)lstMaps.get(0);
                            AssociationList sourceTables = singleMap.getClassifierSources();
                            if(!sourceTables.isEmpty())
                            {
                                Object sourceTable =sourceTables.get(0);
                                if(sourceTable instanceof ExternalTable){
                                    ExternalTableCG exCG = (ExternalTableCG)CodeGenUtil.getCodeGenClass((ExternalTable)sourceTable);
                                    ServerContext execTable = (ServerContext)exCG.getModel().getAppServerDC();
                                    if(execTable!=null)
                                        scExecute = execTable;
                                    else
                                        scExecute = scProc;
                                                 
                                } 
                            }
                        }
                    
                        // scCurrent is captured once before the loop, so every step is compared
                        // with the server the activity started on, not the previous step's server.
                        ServerSupport ssupport = new ServerSupport(scExecute, scCurrent);
                        boolean local = ssupport.checkLocal();

                        // Don't replicate the job if compute locations match
                        // or if we need to encapsulate a transfer in a submit/endsubmit

                        if (local || TransformationActivityCG.isTransferStep(curStep))
                        {

                        }
                        else
                        {
                            // Remember the server that this step runs on.
                            request.addSourceCode(ssupport.access());
                            request.addSourceCode(ssupport.startSubmit());
                            request.indent().addSourceCode("\n");
                            request.addSourceCode(ssupport.doReturnCodeSetup());

                            // Until the block closes, the current server is scExecute. The step's
                            // own generator and the successor lookups below see it, so
                            // getServerForStep prefers scExecute for a successor that lists it.
                            request.setCurrentServer(scExecute);
                        }
                        
                        // Generate corresponding code for the code generator.
                        stepCG.codeGen(request);
                        
                        if (local || TransformationActivityCG.isTransferStep(curStep))
                        {
                        }
                        else
                        {
                            // Download the work tables needed by the next steps.
                            AssociationList assocList = curStep.getPredecessorDependencies();
                            for (int j = 0; j < assocList.size(); j++){
                                AssociationList subList = ((StepPrecedence)assocList.get(j)).getSuccessors();
                                
                                for (int k = 0; k < subList.size(); k++){
                                    // Get the predecessor to the successor to this step of which this step
                                    // is also understood to be a predecessor.
                                    TransformationStep nextStep = (TransformationStep)subList.get(k);
                                    
                                    // We have now collected the successor steps to this step.
                                    // Now we must find which steps run elsewhere
                                    // and generate code for downloading this data.
                                    if (!TransformationActivityCG.isTransferStep(nextStep)){
                                        ServerContext scNextExecute = getServerForStep(nextStep, request.getCurrentServer());
                                        if (scNextExecute==null){
                                            scNextExecute = scProc;
                                        }
                                        
                                        // Don't download if in same location
                                        if (ssupport.checkLocal(scNextExecute)) continue;
                                        
                                        // These tables are written out on the server now transferred to the scNextExecute
                                        // on which this step is executed.
                                        List implicitTables = triangulateToFindTable(nextStep, curStep);
                                        // Only tables this step produces and the successor reads
                                        // are considered, and of those only work tables are
                                        // downloaded.
                                        for (int l = 0; l < implicitTables.size(); l++){
                                            DataTable dataTable = (DataTable)implicitTables.get(l);
                                            // Only work tables are transferred.
                                            if(dataTable instanceof com.ralnoro.metadata.WorkTable){
                                                request.addSectionComment(bundle.messageString("Transfer.ImplicitComment.msg.txt"));
                                                request.genDownload(dataTable).addSourceCode("\n");
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // The downloads are emitted before the block closes so they run on the
                            // step's server.
                            request.unIndent();
                            request.addSourceCode(ssupport.endSubmit());

                            // Restore the server we were on before this step.
                            request.setCurrentServer(scCurrent);
                        }
                                                
                        // Runs whether or not the step itself was submitted remotely; the current
                        // server is scCurrent again here.
                        if (!TransformationActivityCG.isTransferStep(curStep)){
                            // Upload data from the client to the server we will execute this step.
                            AssociationList assocList = curStep.getPredecessorDependencies();
                            for (int j = 0; j < assocList.size(); j++){
                                AssociationList subList = ((StepPrecedence)assocList.get(j)).getSuccessors();
                                
                                for (int k = 0; k < subList.size(); k++){
                                    // Get the predecessor to the successor to this step of which this step
                                    // is also understood to be a predecessor.
                                    TransformationStep nextStep = (TransformationStep)subList.get(k);
                                    
                                    // Now we must find which steps run on the client
                                    // and generate code for uploading this data to the server we will use to execute this step
                                    if (!TransformationActivityCG.isTransferStep(nextStep)){
                                        // On the local server, we don't need to upload files required for this step to execute.
                                        // Find where the next task will be executed and if it
                                        // is not the same environment then upload metadata required for next task.
                                        ServerContext scNextExecute = getServerForStep(nextStep, request.getCurrentServer());
                                        if (scNextExecute==null){
                                            scNextExecute = scProc;
                                        }
                                        
                                        if (ssupport.checkLocal(scNextExecute)) continue;
                                        
                                        // ... and if where we are executing the current step is the same
                                        // as where this next step must execute then there is no need to transfer files.
                                        if (scNextExecute.getId().equalsIgnoreCase(scCurrent.getId())) continue;
                                        
                                        // Each work table gets its own submit block on the
                                        // successor's server, holding the upload and an optional
                                        // libref.
                                        ServerSupport nextSupport = new ServerSupport(scNextExecute, scCurrent);
                                        
                                        // These tables are written out on the server now transferred to the scNextExecute
                                        // on which this step is executed.
                                        List implicitTables = triangulateToFindTable(nextStep, curStep);
                                        for (int l = 0; l < implicitTables.size(); l++){
                                            DataTable dataTable = (DataTable)implicitTables.get(l);
                                            // Only work tables are transferred.
                                            if(dataTable instanceof com.ralnoro.metadata.WorkTable){
                                                request.addSectionComment(bundle.messageString("Transfer.ImplicitComment.msg.txt"));
                                                request.addSourceCode(nextSupport.access());
                                                request.addSourceCode(nextSupport.startSubmit());
                                                request.indent().addSourceCode("\n");
                                                request.addSourceCode(nextSupport.doReturnCodeSetup());
                                                request.genUpload(dataTable).addSourceCode("\n");
                                                
                                                // if the implicit table is also in a table pkg then add a call to libname to assign the libref.
                                                if (dataTable.getTablePackages().size() > 0)
                                                {
                                                    WorkTableCG tableCG = (WorkTableCG)CodeGenUtil.getCodeGenClass(dataTable); 
                                                    SASLibrary tpkg=tableCG.getBestDeployment(request).getLibrary();

                                                    // When the table's library uses a libref other than
                                                    // work, that libref is assigned over work in the
                                                    // remote session, so code naming the table by that
                                                    // libref finds the uploaded copy. &syslibrc records
                                                    // the libname result.
                                                    if( tpkg != null && ! tpkg.getLibref().equalsIgnoreCase("work")){
                                                        request.addSourceCode("libname ").addSourceCode(tpkg.getLibref()).addSourceCode(" (").addSourceCode("work").addSourceCode("); \n");
                                                        request.genRCSetCall("&syslibrc");
                                                    }
                                                }
                                                
                                                request.unIndent();
                                                request.addSourceCode(nextSupport.endSubmit());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (TransformationActivityCG.isTransferStep(curStep))
                        {
                            request.removeGlobalData(TransformationActivityCG.TRANSFER_ROLE);
                        }                    
                    }
                }
            }
            catch (MdException me)
            {
                throw me;
            }
            finally
            {
                // The signon cache is cleared on every exit path, including an MdException.
                ServerSupport.clearSignonCache();
            }
        }

        // Called for every activity, but it emits code only for user-defined ones, which skip the
        // step loop above.
        codeGenSelfOnly(request);
    }

    /**
     * Emits the user-written code of a user-defined activity and nothing otherwise.
     */
    public void codeGenSelfOnly(CodegenRequest request) throws MdException
    {
        TransformationActivity ta = (TransformationActivity) getMetadataClass();
        
        if (ta.getIsUserDefined()>0)
        {
            // Generate Code for USER WRITTEN STEPS.
            request.genUWC(ta);
        }
    }

    // Find any source tables of the target step that are produced by the source step.
    private List triangulateToFindTable(TransformationStep target, TransformationStep source) throws MdException
    {
        // Returns the source tables of target whose first producing map is one of source's
        // transformations, with IDs matched ignoring case. A table produced by several maps is
        // judged by its first map only.
        List lstRet = new ArrayList();

        AssociationList targets = target.getTransformations();
        AssociationList sources = source.getTransformations();
        String tableID;
        for (int i=0; i < targets.size(); i++)
        {
            AssociationList sourceTrans = ((ClassifierMap)targets.get(i)).getClassifierSources();
            for (int j=0; j < sourceTrans.size(); j++)
            {

                DataTable dataTable = (DataTable)sourceTrans.get(j);
                AssociationList targetClassifier = dataTable.getTargetClassifierMaps(false);
                if (targetClassifier.size() > 0)
                {
                    tableID = ((ClassifierMap)targetClassifier.get(0)).getId();
                    for (int k=0; k < sources.size(); k++){
                        if (tableID.equalsIgnoreCase(((ClassifierMap)sources.get(k)).getId())){
                            lstRet.add(dataTable);
                        }
                    }
                }
            }
        }
        return lstRet;
    }
    
    // Determine the server on which a step executes, preferring the current server if it is a possible location.
    private static ServerContext getServerForStep(TransformationStep curStep, ServerContext scCurrent) throws MdException 
    {
        // Loader maps contribute every deployed location of the libraries holding their targets,
        // including libraries reached through a schema's using packages. Other maps contribute the
        // server of an external first target. Only when neither kind was found are the step's own
        // compute locations used.
        List computeLocations = new ArrayList();
        boolean foundTarget = false;

        // Get the Transformations and find everywhere that we can execute this step.
        AssociationList transList = curStep.getTransformations();
        for (int i=0; i < transList.size(); i++)
        {
            ClassifierMap map = (ClassifierMap) transList.get(i);
            String strPlugin = CodeGenUtil.getPluginClass(map);
            if (strPlugin.equals("com.ralnoro.wadmin.visuals.SASLoader"))
            {
                foundTarget = true;
                // For SASLoader the transformations
                // are going where the targets are located.
                // If the target is in several pkgs, order does not matter.
                AssociationList targets = map.getClassifierTargets();
                for (int l = 0 ; l < targets.size(); l += 1)
                {
                    DataTable pt = (DataTable)targets.get(l);
                    
                    RelationalSchema pkg = pt.getTablePackage();
                    // A loader target without a table package stops generation; a physical table
                    // is named by its SAS table name in the message.
                    if (pkg==null)
                    {
                        String tableName = pt.getName();
                        if (pt instanceof PhysicalTable)
                        {
                            tableName = ((PhysicalTable)pt).getSASTableName();
                        }
                        
                        throw new CodegenException(bundle.messageString("PROCESS.NoLibraryForTable.msg.txt", tableName));
                    }
                    if (pkg instanceof SASLibrary){
                        computeLocations.addAll(LibraryUtil.getClientLibrary((SASLibrary)pkg, scCurrent).getDeployedComponents());
                    }else{
                        AssociationList libs = pkg.getUsedByPackages();
                        for (int k = 0; k < libs.size(); k++){
                            SASLibrary lib = (SASLibrary)libs.get(k);
                            computeLocations.addAll(LibraryUtil.getClientLibrary(lib, scCurrent).getDeployedComponents());
                        }
                    }
                }
            }else{
                AssociationList targets = map.getClassifierTargets();
                if (!targets.isEmpty()){
                    Object firstTarget = targets.get(0);
                    if (firstTarget instanceof ExternalTable){
                        // Find the ExternalTable object
                        ExternalTableCG exCG = (ExternalTableCG)CodeGenUtil.getCodeGenClass((ExternalTable)firstTarget);
                        ServerContext execTable = (ServerContext)exCG.getModel().getAppServerDC();
                        if(execTable==null)
                            computeLocations.add(scCurrent);
                        else
                            computeLocations.add(execTable);
                        
                        foundTarget = true;
                    }        
                }
            }
        }
        
        if (!foundTarget){
            computeLocations = curStep.getComputeLocations();
        }

        // null means no location at all; callers then fall back to the application server.
        if (computeLocations.size()==0)
        {
            return(null);
        }

       // The current server wins when it is among the locations, matched by exact ID, so scCurrent
       // must not be null here. Locations [A, B] with current B give B; with current C they give
       // A.
       for (int i=0; i < computeLocations.size(); i++)
        {
            ServerContext sc = (ServerContext)computeLocations.get(i);
            if (sc != null && sc.getId().equals(scCurrent.getId()))
            {
                // If the Compute choices allow the current server environment, then we do not transfer files.
                return(sc);
            }
        }

        // Otherwise use the first compute location.
        return (ServerContext)computeLocations.get(0);
    }

    // Return server context of previous step.
    public static ServerContext getPreviousServer(TransformationStep curStep, ServerContext scCurrent) throws MdException
    {
        // Use the compute location of the first previous step.
        AssociationList assocList = curStep.getSuccessorDependencies();
        // Only the first predecessor of the first incoming precedence is used. Only its own
        // compute locations are checked, not the loader or external-table rules of
        // getServerForStep.
        if( assocList.size() > 0)
        {
            // scan for compute location.
            TransformationStep nextStep = (TransformationStep)((StepPrecedence)assocList.get(0)).getPredecessors().get(0);
            if(nextStep.getComputeLocations().size()>0)
                return (ServerContext)nextStep.getComputeLocations().get(0);
        } 
        else  // no previous step.  find out where the tables are supposed to be then.
        {
            // Without a predecessor the step must have at least one transformation. The server
            // comes from the library of its first source table, and scCurrent is returned when
            // there is no source or no library.
            AssociationList sources = ((ClassifierMap)curStep.getTransformations().get(0)).getClassifierSources();
            if (sources.size() > 0)
               {
                SASLibrary sasPkg = LibraryUtil.getLibrary((DataTable)sources.get(0), scCurrent);
                if (sasPkg != null)
                 return LibraryUtil.getServer(sasPkg, scCurrent);
               }
        }
        return scCurrent;
    }

    // Return server context of next step.
    public static ServerContext getNextServer(TransformationStep curStep, ServerContext scCurrent) throws MdException
    {
        // Use the server of the first next step.
        AssociationList assocList = curStep.getPredecessorDependencies();
        // Uses the first successor of the first outgoing precedence. A step with no outgoing
        // precedence is an error rather than a fallback to scCurrent.
        if( assocList.size() > 0)
        {
            // scan for compute location.
           TransformationStep nextStep = (TransformationStep)((StepPrecedence)assocList.get(0)).getSuccessors().get(0);
            
           ServerContext nextContext =  getServerForStep(nextStep, scCurrent);
           if (nextContext != null)
               return nextContext;
        } 
        else  // no next step to transfer to.
        {
            throw new CodegenException(bundle.messageString("Transfer.NoTarget.msg.txt"));
        }
        return scCurrent;
    }


    // Build the dependency tree using the ordering of the linkages between the transformation steps in this transformation activity.
    protected List buildDTree(TransformationActivity ta)  throws MdException
    {
        AssociationList master_list = ta.getSteps(false);

        List deployed_tree = new ArrayList(master_list.size());
        List dependentTree = new ArrayList(master_list.size());

        // Build node arrays.
        for (int i=0; i<master_list.size(); i++)
        {
            // ----------------------------------------------------
            // Build the tree from the source of the initial datum.
            // ----------------------------------------------------
            TransformationStep tp = (TransformationStep)master_list.get(i);
            // Despite the names, next_step collects the steps that precede tp, limited to steps
            // whose activities include this one by FQID.
            AssociationList next_list = tp.getSuccessorDependencies(false);

            List next_step = new ArrayList();
            for (int j=0; j<next_list.size(); j++)
            {
                StepPrecedence sp = (StepPrecedence) next_list.get(j);
                AssociationList slst = sp.getPredecessors(false);
                for (int k=0; k<slst.size(); k++)
                {
                    TransformationStep subStep = (TransformationStep)slst.get(k);

                    AssociationList deploymentList = subStep.getActivities(false);
                    for (int l=0; l<deploymentList.size(); l++)
                    {
                        TransformationActivity ext_dp = (TransformationActivity)deploymentList.get(l);

                        // A predecessor is added once for each of its activities with this FQID.
                        if (ext_dp.getFQID().equals(ta.getFQID())){
                            next_step.add(subStep);
                        }
                    }
                }
            }

            dependentTree.add(new DTreeNode(tp, next_step));
        }

        // Tree and list checker.
        Util.printOutputln("Starting order: ");
        // Diagnostic output only; the order is not changed.
        for (int i=0; i<dependentTree.size(); i++)
        {
            Util.printOutputln("\t"+((DTreeNode)dependentTree.get(i)).getStepID()+"    "+((DTreeNode)dependentTree.get(i)).getStepName());
        }

        // Find the initial tree nodes (those without any child nodes).
        for (int i=(dependentTree.size() - 1); i>=0; i--)
        {
            // Walking backwards keeps remove(i) from shifting unvisited entries; the roots land in
            // deployed_tree in reverse activity order.
            DTreeNode subTree = (DTreeNode)dependentTree.get(i);
            if (subTree.getNextSteps().size()==0)
            {
                // add the root node to the tree
                deployed_tree.add(subTree);

                // remove from main list
                dependentTree.remove(i);
            }
        }

        // Build dependent tree now that the only nodes left are those with one or more next nodes
        // Set up roots.
        int root = 0;
        // Repeatedly takes the first remaining node whose predecessors are all placed and inserts
        // it right after the latest of them, then restarts the scan at 0. If no remaining node can
        // be placed, as with a cycle, root runs past the end and get throws
        // IndexOutOfBoundsException.
        while (dependentTree.size() > 0)
        {
            DTreeNode subTree = (DTreeNode)dependentTree.get(root);
            boolean success = false;
            int maxDTreeIndex = 0;

            // child lister.
            int tot_child = subTree.getNextSteps().size();

            int matchCount = 0;
            for (int j=0; j<tot_child; j++)
            {
                TransformationStep childTP = (TransformationStep)subTree.getNextSteps().get(j);

                boolean matchStep = false;
                for (int k = 0; k < deployed_tree.size(); k++)
                {
                    DTreeNode child_subTree = (DTreeNode)deployed_tree.get(k);

                    if (child_subTree.getStep().equals(childTP))
                    {
                        matchStep = true;
                        matchCount++;

                        // Remember the highest index of a matching node in the deployed tree
                        if (k > maxDTreeIndex)
                        {
                            maxDTreeIndex = k;
                        }
                        break;
                    }
                }

                if (!matchStep)
                {
                    break;
                }
            }

            if (matchCount == tot_child)
            {
                success = true;
            }

            if (success)
            {
                // Predecessors at 0 and 3 put the node at 4, pushing the old entry at 4 down.
                deployed_tree.add((maxDTreeIndex + 1), subTree);
                dependentTree.remove(root);
                root = 0;
            }
            else
            {
                root++;
            }

        }

        Util.printOutputln("Verify Codegen Step order: ");
        for (int i=0; i<deployed_tree.size(); i++)
        {
            Util.printOutputln("\t"+((DTreeNode)deployed_tree.get(i)).getStepID()+"    "+((DTreeNode)deployed_tree.get(i)).getStepName());
        }

        return deployed_tree;
    }
    
    /**
     * Function for determining if a transformation step is a Transfer step.
     *
     * @param ts - Transformation Step object.
     *
     * @return boolean - True if it is a Transfer step and false if not.
     *
     */

    public static boolean isTransferStep(TransformationStep ts) throws MdException
    {
        // A step counts as a transfer when its role contains "TransferStep", or when its first
        // property named CLASS, in any case, has the transfer class as its default value.
        if (ts.getTransformRole().indexOf(TRANSFER_ROLE) > -1)
          return true;
        
        AssociationList properties = ts.getProperties();
        Property classProperty=null;
        for(int i=0;i<properties.size();i++)
        {
            Property prop = (Property)properties.get(i);
            if(prop.getPropertyName().equalsIgnoreCase(CLASS_PROPERTY))
            {
                classProperty = prop;
                break;
            }            
        }
        if(classProperty != null && classProperty.getDefaultValue().equals(TRANSFER_CLASS))
          return true;
        
        return false;
    }
    
    private List createSteps() throws MdException{
        // Fills m_stepHashMap, which createTasks needs, and returns the activity's steps in
        // dependency order. sortSteps removes from the list it is given, hence the copy of the
        // association.
        TransformationActivity ta = (TransformationActivity)getMetadataClass();
        AssociationList master_list = ta.getSteps();
    
        // Create the ProcessStep objects for each TransformationStep.
        // Also, create HashMap for looking up the ProcesStep corresponding to a TransformationStep.
        m_stepHashMap = new HashMap();
        for (int i=0; i < master_list.size(); i++){
            TransformationStep tp = (TransformationStep)master_list.get(i);
            ProcessStep procStep = new ProcessStep(tp);
            m_stepHashMap.put(tp, procStep);
        }
    
        // Sort the TransformationSteps by their relationships to each other.
        return(sortSteps(new ArrayList(master_list)));
    }
    
    // Sort the Transformation steps given a list of steps.
    private List sortSteps(List steps) throws MdException{
        // Steps without previous steps keep their relative order at the front. Each other step is
        // inserted right after the latest of its previous steps, and the scan restarts after every
        // insertion. A step whose previous steps are never all sorted, as in a cycle, is left out
        // of the result.
        List sortedSteps = new ArrayList(steps.size());
    
        // Seperate the starting steps from the other steps.
        for (int i = 0; i < steps.size(); i++){
            TransformationStep step = (TransformationStep)steps.get(i);
            ProcessStep procStep = (ProcessStep)m_stepHashMap.get(step);
            
            // Only add steps that aren't dependent upon other steps.
            if (!procStep.hasAnyPrevSteps()){
                sortedSteps.add(step);
                // i-- compensates for remove(i) so the entry that slid into index i is not
                // skipped.
                steps.remove(i);
                i--;
            }
        }
    
        // Sort the rest of the steps
        for (int i = 0; i < steps.size(); i++){
            TransformationStep currStep = (TransformationStep)steps.get(i);

            
            // Get the previous steps.
            List prevSteps = ((ProcessStep)m_stepHashMap.get(currStep)).getPrevSteps();
            
            boolean allPrevStepsSorted = true;
            int maxPrevStepSortedIndex = -1;
            
            // If all the previous steps have been sorted then add this one to the end.
            // Otherwise, try the next step.
            for (int j = 0; j < prevSteps.size(); j++){
                TransformationStep prevStep = (TransformationStep)prevSteps.get(j);
                if (!sortedSteps.contains(prevStep)){
                    allPrevStepsSorted = false;
                    break;
                }
                
                // Store the index of the prev step.
                // If all the prev steps are sorted then this value
                // will be the index of the last prev step.
                maxPrevStepSortedIndex = Math.max(maxPrevStepSortedIndex, sortedSteps.indexOf(prevStep));
            }
            
            // Has all the previous steps been sorted?
            if (allPrevStepsSorted){
                if (maxPrevStepSortedIndex == sortedSteps.size()){
                    sortedSteps.add(currStep); // Add step to the end.
                }
                else{
                    // Inserting after the latest previous step keeps the step behind all of them;
                    // previous steps at 0 and 3 put it at 4.
                    sortedSteps.add(maxPrevStepSortedIndex + 1, currStep);
                }
                steps.remove(i);
                // -1 becomes 0 after the loop increment, so the scan restarts from the first
                // unsorted step.
                i = -1; // Start over.
            }
        }
    
        return(sortedSteps);
    }

    // Create Start and Stop Tasks for Parallel processing.
    private List createTasks(List steps){
        List procSteps = new ArrayList();
        for (int i = 0; i < steps.size(); i++){
            TransformationStep step = (TransformationStep)steps.get(i);
            procSteps.add(m_stepHashMap.get(step));
        }
        
        // The returned list mixes ProcessStep and Task entries and holds no TransformationSteps.
        List tasks = createFlowTasks(procSteps);
        boolean showStartTask;
        // Group 1 belongs to the flow tasks. createSyncTasks increments the group before its first
        // use, so sync groups start at 2 when flow tasks exist and at 1 otherwise.
        if (!tasks.isEmpty() && tasks.get(0) instanceof Task){
            showStartTask = true;
        }else{
            showStartTask = false;
        }
        
        tasks = createSyncTasks(tasks, showStartTask ? 1 : 0);
        tasks = sortGroups(tasks);
        
        return(tasks);
    }

    // Create the Task objects based on the ProcessStep and linages between the steps.
    private List createFlowTasks(List steps){
        // Splits the sorted steps into independent flows, all in group 1. A step with no previous
        // steps that follows a step with no next steps starts a new task. For A->B and C->D sorted
        // as A, B, C, D the result is Start Task_1_1, A, B, Stop Task_1_1, Start Task_1_2, C, D,
        // Stop Task_1_2.
        int groupNo = 1;
        int taskCnt = 1;
        boolean lastTaskIncomplete = false;

        for (int i = 0; i < steps.size(); i++){
            Object entry = steps.get(i);
            if (entry instanceof Task){
                continue;
            }

            ProcessStep step = (ProcessStep)entry;
            
            if (lastTaskIncomplete){
                if (!step.hasAnyPrevSteps()){
                    steps = addStopTask(steps, step, true, groupNo, taskCnt);
                    // Both inserts go in front of step, so i is advanced twice to point at it
                    // again.
                    i++;
                    taskCnt++;
                    steps = addStartTask(steps, step, true, groupNo, taskCnt);
                    i++;
                }
                lastTaskIncomplete = false;
            }
            
            // A step without next steps ends the current flow.
            if (step.hasAnyNextSteps()){

            }else{
                // Mark the last task as incomplete, because
                // when the next step is found we may need to create a start task for the MUST starting step.
                lastTaskIncomplete = true;
            }
        }
                
        // If any Stop Task was created then started the first task.
        if (taskCnt != 1){
            // The outer Start and Stop are added only when at least one split happened; a single
            // flow gets no flow tasks.
            steps = addStartTask(steps, steps.get(0), true, groupNo, 1);
            steps = addStopTask(steps, steps.get(steps.size() - 1), false, groupNo, taskCnt);
        }
        
        return(steps);
   }
    
    // Create Tasks to control syncronization between steps.
    private List createSyncTasks(List steps, int groupNo){
        // Adds a group for every join (several previous steps) and every fork (several next
        // steps). For a join, each previous step is closed by a StopTask right after it and opened
        // by a StartTask at a point found by walking back. For a fork, each next step is opened by
        // a StartTask right before it and closed at a point found by walking forward. A walk that
        // meets an existing task of the other kind anchors the new one just inside it, so tasks
        // nest.
        int taskCnt;
        
        // Scan for multiple previous steps.
        // When multiple previous steps exist then they must all complete before moving continuing.
        for (int i = 0; i < steps.size(); i++){
           Object entry = steps.get(i);
           if (entry instanceof Task){
               continue;
           }

           ProcessStep step = (ProcessStep)entry;
           TransformationStep transStep = step.getStep();
           
           // Stop task must be after each previous steps.  Start task must be before this step.
           if (step.hasMultiplePrevSteps()){
               groupNo++;
               taskCnt = 0;
               List prevSteps = step.getPrevSteps();
               
               for (int j = 0; j < prevSteps.size(); j++){
                   TransformationStep prevStep = (TransformationStep)prevSteps.get(j);
                   ProcessStep prevProcStep = (ProcessStep)m_stepHashMap.get(prevStep);

                   // indexOf relies on every previous step having its ProcessStep in the list. A
                   // StopTask right after it means that step already closes a task, so no second
                   // one is added.
                   int prevStepLoc = steps.indexOf(prevProcStep);

                   // Only add one stop task per previous step.
                   if (prevStepLoc + 1 < steps.size()){
                       if (steps.get(prevStepLoc + 1) instanceof StopTask){
                           continue;
                       }
                   }

                   taskCnt++;
                   steps = addStopTask(steps, prevProcStep, false, groupNo, taskCnt);
                   // Inserts for a join land before the current step, so i is advanced to keep
                   // pointing at it.
                   i++;

                   for (int k = prevStepLoc; k >= 0; k--){
                       // Move past stop and start tasks.  They are no good here.
                       entry = steps.get(k);
                       if (entry instanceof StopTask){
                           continue;
                       }else if (entry instanceof StartTask){
                           steps = addStartTask(steps, entry, false, groupNo, taskCnt);
                           i++;
                           break;
                       }

                       // Determine safe starting point based on ProcessStep.
                       ProcessStep tmpProcStep = (ProcessStep)entry;
                       // An earlier step that forks, or that feeds this join directly, is where
                       // the parallel branch begins; the start goes in front of the first step
                       // after it.
                       if (k != prevStepLoc &&
                          (tmpProcStep.hasMultipleNextSteps() || tmpProcStep.getNextSteps().contains(transStep))){
                           // Mark this task as safe.
                           for (int l = k + 1; l <= prevStepLoc; l++){
                               entry = steps.get(l);
                               if (entry instanceof ProcessStep){
                                   steps = addStartTask(steps, entry, true, groupNo, taskCnt);
                                   i++;
                                   break;
                               }
                           }
                           break;
                       }
                       
                       // If no other ProcessStep was found then this one becomes the safe point.
                       boolean allClear = true;
                       for (int l = k - 1; l >= 0 && allClear; l--){
                           if (steps.get(l) instanceof ProcessStep){
                               allClear = false; //A blunt way of exiting the loop.
                           }
                       }
                       
                       // With no step further back, the start goes in front of this entry, which
                       // at k == prevStepLoc is the previous step itself.
                       if (allClear){
                           steps = addStartTask(steps, entry, true, groupNo, taskCnt);
                           i++;
                           break;
                       }
                   }
               }
           }

           // Start task must be before each next step.  Stop task must be after previous step.
           if (step.hasMultipleNextSteps()){
               groupNo++;
               taskCnt = 0;
               List nextSteps = step.getNextSteps();
               
               for (int j = 0; j < nextSteps.size(); j++){
                   TransformationStep nextStep = (TransformationStep)nextSteps.get(j);
                   ProcessStep nextProcStep = (ProcessStep)m_stepHashMap.get(nextStep);

                   int nextStepLoc = steps.indexOf(nextProcStep);

                   // Only add one start task per step.
                   if (nextStepLoc - 1 >= 0){
                       if (steps.get(nextStepLoc - 1) instanceof StartTask){
                           continue;
                       }                       
                   }

                   taskCnt++;
                   steps = addStartTask(steps, nextProcStep, true, groupNo, taskCnt);
                   // The new StartTask sits in front of the next step, so its index moves up by
                   // one. Inserts for a fork land after step i, so i is left alone.
                   nextStepLoc++;
                   
                   for (int k = nextStepLoc; k < steps.size(); k++){
                       // Move past stop and start tasks.  They are no good here.
                       entry = steps.get(k);
                       if (entry instanceof StartTask){
                           continue;
                       }else if (entry instanceof StopTask){
                           steps = addStopTask(steps, entry, true, groupNo, taskCnt);
                           break;
                       }
                       
                       // Determine safe starting point based on ProcessStep.
                       ProcessStep tmpProcStep = (ProcessStep)entry;
                       // A later step that joins, or that also follows the forking step, ends this
                       // branch; the stop goes after the last step before it.
                       if (k != nextStepLoc &&
                          (tmpProcStep.hasMultiplePrevSteps() || tmpProcStep.getPrevSteps().contains(transStep))){
                           // Mark this task as safe.
                           for (int l = k - 1; l >= nextStepLoc; l--){
                               entry = steps.get(l);
                               if (entry instanceof ProcessStep){
                                   steps = addStopTask(steps, entry, false, groupNo, taskCnt);
                                   break;
                               }
                           }
                           break;
                       }
                       
                       // If no other ProcessStep was found then this one becomes the safe point.
                       boolean allClear = true;
                       for (int l = k + 1; l < steps.size() && allClear; l++){
                           if (steps.get(l) instanceof ProcessStep){
                               allClear = false; // Exit loop.
                           }
                       }
                       
                       if (allClear){
                           // With no step further on, the branch runs to this entry and the stop
                           // goes after it.
                           steps = addStopTask(steps, entry, false, groupNo, taskCnt);
                           break;
                       }
                   }
               }
           }           
        }
        return(steps);
    }
    
    /**
     * Cleans up the task list. A StartTask with no later StopTask of the same group and number is
     * dropped. A task that directly follows a Stop of its group, or is directly followed by a
     * Start of its group, stays. Any other task has its Start..Stop block moved in front of the
     * next Start of its group, and the pair is dropped when there is no such Start or when its
     * Stop is the last entry.
     */
    private List sortGroups(List steps){
        int startTaskLoc = -1;
        int stopTaskLoc = -1;
        
        for (int i = 0; i < steps.size(); i++){
            Object entry = steps.get(i);
            
            // Make sure each StartTask has a corresponding StopTask.
            // If a StartTask doesn't have a StopTask then remove it and continue.
            if (entry instanceof StartTask){
                StartTask startTask = (StartTask)entry;
                startTaskLoc = i;
                int grpNo = startTask.getGroup();
                int taskNo = startTask.getTask();
                
                // Does the starting task have a previous StopTask just above it?
                boolean hasPrevStopTask = false;
                // A StartTask directly after a StopTask of its group is a follow-on task and stays
                // where it is.
                if (startTaskLoc > 0){
                    Object tmp = steps.get(startTaskLoc - 1);
                    
                    if ((tmp instanceof StopTask) && ((StopTask)tmp).getGroup() == grpNo){
                        hasPrevStopTask = true;
                    }
                }
                
                stopTaskLoc = -1;
                
                // Is there a matching StopTask?
                for (int j = startTaskLoc + 1; j < steps.size(); j++){
                    Object tmp = steps.get(j);
                    if ((tmp instanceof StopTask) && (grpNo == ((StopTask)tmp).getGroup()) && (taskNo == ((StopTask)tmp).getTask())){
                        stopTaskLoc = j;
                        break;
                    }
                }
                
                // Was a stop task found?
                if (stopTaskLoc == -1){
                    // No, so remove start task.
                    steps.remove(startTaskLoc);
                    // Undoes the loop increment so the entry that slid into index i is examined.
                    i--;
                }else{ 
                    // Fix location of StartTasks.

                    // Does this task have a corresponding pre-Stop task?  If no, continue;
                    if (hasPrevStopTask){    
                        continue;
                    }
                    
                    // Has the Start Task with the matching Stop Task 
                    // already been checked for its validity and location?  If yes, continue.
                    if (stopTaskLoc + 1 == steps.size()){
                        // Remove the start and stop tasks.
                        steps.remove(stopTaskLoc);
                        // Reached for a task whose Stop is the last entry and that does not follow
                        // a Stop of its group; both are removed and i is stepped back to
                        // re-examine index i.
                        steps.remove(startTaskLoc);
                        i--;
                        continue;
                    }else{
                        // A Stop followed by a Start of the same group already forms a chain, so
                        // the pair stays.
                        Object stepAfterStopLoc = steps.get(stopTaskLoc + 1);
                        if ((stepAfterStopLoc instanceof StartTask) && ((StartTask)stepAfterStopLoc).getGroup() == grpNo){
                            continue;
                        }
                    }

                    // Place the starting step in front of pre-stop tasks for other process.
                    boolean startTaskMoved = false;
                    for (int j = stopTaskLoc + 1; j < steps.size(); j++){
                        Object tmp = steps.get(j);

                        if (tmp instanceof StartTask){
                            if (((StartTask)tmp).getGroup() == grpNo){
                                // Each pass moves the entry at startTaskLoc to just before index
                                // j. After stopTaskLoc - startTaskLoc + 1 passes, the whole
                                // Start..Stop block sits, in order, directly in front of the later
                                // StartTask of the same group. For example, [S, x, E, y, S2] with
                                // j = 4 becomes [y, S, x, E, S2].
                                for (int k = startTaskLoc; k < stopTaskLoc + 1; k++){
                                    steps.add(j, steps.get(startTaskLoc));
                                    steps.remove(startTaskLoc);
                                }
                                startTaskMoved = true;
                                break;
                            }    
                        }
                    }

                    // Was the start task placed in front of a pre-stop for another process?  
                    // If yes then continue.  
                    if (startTaskMoved){
                        // The entry that followed the moved block now sits at index i, so i is
                        // stepped back to examine it next.
                        i--;
                        continue;
                    }

                    // Remove StartTask because there is no where to move it.
                    steps.remove(stopTaskLoc);
                    // No later task of the same group exists to move in front of, so the pair is
                    // removed.
                    steps.remove(startTaskLoc);
                    i--;
                }
            }

        }

        return(steps);
    }

    private List addTask(List steps, Object after, boolean before, int groupNo, int taskNo, boolean startTask){
        Task task;        
        if (startTask){
            task = new StartTask(groupNo, taskNo);
        }else{
            task = new StopTask(groupNo, taskNo);
        }

        // The new task goes in front of after when before is true, otherwise right behind it.
        // after must be in the list; the first equal entry is used.
        int tmp = steps.indexOf(after);
        if (!before){
            tmp++;
        }
        
        steps.add(tmp, task);
        
        return(steps);
    }
    
    private List addStartTask(List steps, Object after, boolean before, int groupNo, int taskNo){
        return(addTask(steps, after, before, groupNo, taskNo, true));
    }

    private List addStopTask(List steps, Object after, boolean before, int groupNo, int taskNo){
        return(addTask(steps, after, before, groupNo, taskNo, false));
    }
    
    private static final String LOADER_CLASS = "com.ralnoro.wadmin.visuals.SASLoader";
    private static final String TRANSFER_CLASS = "com.ralnoro.wadmin.visuals.SASDataTransfer";
    private static final String TRANSFER_ROLE = "TransferStep";
    private static final String CLASS_PROPERTY = "CLASS";
    private static CodegenResource bundle = new CodegenResource(TransformationActivityCG.class);
}
