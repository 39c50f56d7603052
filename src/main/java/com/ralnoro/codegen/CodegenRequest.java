/*
 * Collects the program text generated for one metadata object and offers helper methods that
 * generator classes call while they walk a job, its steps and its tables. A request is built for
 * one of two server kinds, and doCodegen then either runs the generator on the calling thread or
 * starts a CodegenWaitThread. Both paths end in postCompletion, which is what waitForCompletion
 * blocks on. Generators write through addSourceCode, which applies the current indent string, and
 * through banner builders that frame job, step, error and section comments to an 80-column layout.
 * Run-wide state lives on the instance and is shared by every helper: option flags, context lists
 * keyed by parallel task, an object cache by FQID and the indent level. A reflection-driven reader
 * turns a metadata XML reply into objects and their associations.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.File;
import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.MetadataWorkspace;
import com.ralnoro.metadata.OrderByClause;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Select;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.SyncStep;
import com.ralnoro.metadata.Text;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.metadata.Transformation;
import com.ralnoro.metadata.TransformationActivity;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.Util;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.ManifestInformation;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.metadata.EFIDataModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CodegenRequest
{
    /**
     * Message and label lookup shared by every instance; all banner labels and error texts come
     * from here by key.
     */
    private static CodegenResource bundle = new CodegenResource(CodegenRequest.class);
    /**
     * Object to generate code for. doTheCodegen reads only its name, type, FQID and object store
     * from it, and builds a fresh copy to run the generator on.
     */
    private CMetadata m_Metadata;
    /**
     * Output buffer that every add method appends to. The only other edit is unIndent removing a
     * trailing indent unit.
     */
    private StringBuffer m_GeneratedSource;
    private CodegenWaitThread m_CodegenWait;
    /**
     * Set by postCompletion while holding the monitor and read by waitForCompletion. Nothing in
     * this class sets it back to false, so it stays true once set.
     */
    private boolean m_CodegenFinished;
    private boolean m_synchRequest;
    /**
     * Result code published by postCompletion: CODEGEN_OK, CODEGEN_FAILED, or 1 when the waiting
     * thread was interrupted.
     */
    private int m_status;
    /**
     * GENAll or GENSelfOnly; decides which generator entry point doTheCodegen calls.
     */
    private int m_scope;
    /**
     * Last error text recorded by addErrorComment, prefixed with the current transformation's name
     * when there is one.
     */
    private String m_errorMsg;
    
    private SASCodeGeneration m_SASCodeGen;
    /**
     * Cache of metadata objects keyed by FQID, filled by createMetadataObject so that repeated
     * references in a reply share one instance.
     */
    private HashMap m_ObjectList;
    /**
     * Context names already emitted in this run, kept without duplicates.
     */
    private Set m_ContextList;
    /**
     * Library contexts grouped by parallel task name. The empty string is the key used when no
     * task is active.
     */
    private HashMap m_libraryContextList;
    private AppServer m_Server;
    private WsAppServer m_WsAppServer;
    /**
     * Server list that only removeServer reads here; cleanupCodeGen sets it to null.
     */
    private List m_hostList;
    /**
     * Server whose name and FQID appear in the job banner; doTheCodegen sets it from the app
     * server context.
     */
    private ServerContext m_host;
    /**
     * String-valued run options such as Case, SpecChar, ValidVarName and JobStatus. postCompletion
     * clears them, so they do not carry over into a later run.
     */
    private HashMap m_globalData;
    /**
     * Current indent level. m_indentString holds three spaces per level, plus one more when
     * m_JCLCode is set.
     */
    private int m_numIndents = 0;
    private String m_indentString = "";
    /**
     * When true, addSourceCode puts one leading space before the first text and setIndent adds one
     * space to every indent. The constructors set it to false.
     */
    private boolean m_JCLCode;
    /**
     * Maps the private label keys below to bundle labels, all padded to one width so banner text
     * lines up.
     */
    private HashMap m_commentLabelMap;
    /**
     * Set by generators; addErrorComment uses it to add job or step context lines and to prefix
     * m_errorMsg.
     */
    private AbstractTransformation m_currentTransformation;
    /**
     * Generator cache that doTheCodegen clears when a run finishes.
     */
    private CodeGenUtil m_codegenCache;
    private boolean m_parallelOn;
    /**
     * Starts at -1 from the constructors; only stored and returned here.
     */
    private int m_parallelNestLevels;
    private boolean m_pipingOn;
    /**
     * Stack of active parallel task names. Its top is the current task for library contexts and
     * process statistics.
     */
    private Stack m_currentParallelTaskStack;
    /**
     * Starts at -1, so the first incrementProcessNumber returns 0; the value names each process
     * statistics table.
     */
    private int m_processNumber;
    /**
     * FQID of the app server context, set by doCodegen before generation starts.
     */
    public String m_serverID;
    /**
     * Initial capacity of the output buffer; the buffer still grows past it.
     */
    private static final int BUFFER_SIZE = 6144;
    /**
     * Scope value that makes doTheCodegen call codeGenSelfOnly.
     */
    public static final int GENSelfOnly = 0;
    /**
     * Scope value that makes doTheCodegen call codeGen.
     */
    public static final int GENAll = 1;
    public static final boolean SYNCHRONOUS = true;
    public static final boolean ASYNCHRONOUS = false;
    /**
     * Global data key read by getQuoting; it defaults to GLOBAL_NO when unset.
     */
    public static final String CASE = "Case";
    public static final String SPECIAL_CHAR = "SpecChar";
    /**
     * Global data key that defaults to GLOBAL_V7 when unset.
     */
    public static final String VALID_VARNAME = "ValidVarName";
    public static final String PREVIOUS_CASE = "prevCase";
    public static final String PREVIOUS_SPECIAL_CHAR = "prevSpecChar";
    public static final String TRANSFER_STEP = "TransferStep";
    public static final String MACRO_VARS = "Macro Variables";
    public static final String PROCESS_STATS = "Process Stats";
    public static final String JOB_STATUS = "JobStatus";
    public static final String GLOBAL_YES = "Y";
    public static final String GLOBAL_NO = "N";
    public static final String GLOBAL_ANY = "ANY";
    public static final String GLOBAL_V7 = "V7";
    /**
     * Width reserved for an FQID at the right edge of a banner line, used when computing the
     * padding before it.
     */
    private static final int FQID_LENGTH = 17;
    private static final String JOB_DIVIDER = "*";
    private static final String STEP_DIVIDER = "=";
    private static final String ERROR_DIVIDER = "!";
    private static final String SECTION_MARKER = "-";
    /**
     * A level count large enough that unIndent clamps it to zero, which returns output to the left
     * margin.
     */
    private static final int UNINDENT_ALL = 100;
    private static final String JCL_INDENT = " ";
    public static final String INDENT = "   ";
    /**
     * Target width of generated comment lines; banner lines come out as 79 characters plus a
     * trailing space.
     */
    public static final int LINE_LENGTH = 80;
    public static final String NOTE_LABEL = "NOTE:";
    public static final String WARNING_LABEL = "WARNING:";
    public static final String ERROR_LABEL = "ERROR:";
    
    private static final String JOB_KEY = "JOB";
    private static final String REPOS_KEY = "REPOS";
    private static final String VERSION_KEY = "VERSION";
    private static final String SERVER_KEY = "SERVER";
    private static final String GEN_ON_KEY = "GENON";
    private static final String GEN_BY_KEY = "GENBY";
    private static final String STEP_KEY = "STEP";
    private static final String TRANSFORM_KEY = "TRANSFORM";
    private static final String ERROR_TYPE_KEY = "ERRORTYPE";
    private static final String DESC_KEY = "DESC";
    private static final String USER_KEY = "USER";
    private static final String SOURCE_KEY = "SOURCE";
    private static final String SOURCES_KEY = "SOURCES";
    private static final String TARGET_KEY = "TARGET";
    private static final String TARGETS_KEY = "TARGETS";
    /**
     * Suffix removed from a step's transform role before the role is shown as the transform name.
     */
    private static final String HIDE_KEYWORD = ":HIDE";
    public static final int CODEGEN_OK = 0;
    public static final int CODEGEN_FAILED = -1;
    public static final String WORK_LIBREF = "work";
    public static final String PARALLEL_WORK_LIBREF = "etlswork";
    public static final String PREPROCESS = "PreProcess";
    public static final String POSTPROCESS = "PostProcess";
    public static final String SYSTEM_ROLE = "System";
    public static final String SYSTEM_OPTIONS = "SystemOptions";
    public static final String DATA_TYPE = "DATA";
    public static final String VIEW_TYPE = "VIEW";
    public static final String DATA_AND_VIEW_TYPE = "BOTH";
    public static final String DEFAULT_LOADTIME = "_LOADTM";
    public static final String LOADER_CLASS = "com.ralnoro.wadmin.visuals.SASLoader";
    public static final String TRANSFER_CLASS = "com.ralnoro.wadmin.visuals.SASDataTransfer";
    public static final String TRANSFER_ROLE = "TransferStep";
    public static final String CLASS_PROPERTY = "CLASS";
    /**
     * Holds -1; only defined here.
     */
    public static final int MAXIMUM_INT = -1;
    /**
     * Volatile so that a flag set by cancelCodeGen on another thread is seen by the generator
     * thread that polls wasCancelRequested.
     */
    public volatile boolean m_cancelCodegen;
    /**
     * Style value that makes addComment emit a one-line section comment.
     */
    public static final int CODEGENCOMMENT_LOGICALSTEP = 1;
    /**
     * Style value that makes addComment use the star divider.
     */
    public static final int CODEGENCOMMENT_SUBSTEP = 0;
    public static final int CODEGENCOMMENT_JOB = 1;
    
    /**
     * Builds a request that generates against a classic app server; the web-service server stays
     * null.
     */
    public CodegenRequest(final CMetadata meta, final AppServer appServer, final int scope, final boolean synchRequest) {
        this.m_JCLCode = false;
        this.m_parallelOn = false;
        this.m_parallelNestLevels = -1;
        this.m_pipingOn = false;
        this.m_processNumber = -1;
        this.m_Server = appServer;
        this.m_WsAppServer = null;
        // Collections and the label map are created here, so every helper can be used right after
        // construction.
        this.setup(meta, scope, synchRequest);
    }
    
    /**
     * Builds a request that generates against a web-service server; the classic server stays null.
     */
    public CodegenRequest(final CMetadata meta, final WsAppServer wsAppServer, final int scope, final boolean synchRequest) {
        this.m_JCLCode = false;
        this.m_parallelOn = false;
        this.m_parallelNestLevels = -1;
        this.m_pipingOn = false;
        this.m_processNumber = -1;
        this.m_Server = null;
        this.m_WsAppServer = wsAppServer;
        this.setup(meta, scope, synchRequest);
    }
    
    /**
     * Creates all per-request collections and the output buffer. The label map is built last, once
     * the bundle lookups it needs are in place.
     */
    private void setup(final CMetadata meta, final int scope, final boolean synchRequest) {
        this.m_scope = scope;
        this.m_synchRequest = synchRequest;
        this.m_GeneratedSource = new StringBuffer(BUFFER_SIZE);
        this.m_ContextList = new HashSet();
        this.m_libraryContextList = new HashMap();
        this.m_ObjectList = new HashMap();
        this.m_codegenCache = new CodeGenUtil();
        this.m_hostList = new ArrayList();
        this.m_globalData = new HashMap();
        this.m_Metadata = meta;
        this.m_SASCodeGen = new SASCodeGeneration();
        this.m_currentParallelTaskStack = new Stack();
        this.createCommentLabelMap();
    }
    
    public String getErrorMessage() {
        return this.m_errorMsg;
    }
    
    public int getRC() {
        return this.m_status;
    }
    
    public AppServer getAppServer() {
        return this.m_Server;
    }
    
    public WsAppServer getWsAppServer() {
        return this.m_WsAppServer;
    }
    
    public String getAppServerID() {
        return this.m_serverID;
    }
    
    /**
     * The web-service server wins when both are set; the result is null when neither is set.
     */
    public ServerContext getAppServerContext() {
        if (this.m_WsAppServer != null) {
            return this.m_WsAppServer.getServerContext();
        }
        if (this.m_Server != null) {
            return this.m_Server.getServerContext();
        }
        return null;
    }
    
    /**
     * Each context is kept once; onContextList reports whether it was added earlier in this run.
     */
    public void addContextList(final String context) {
        if (!this.m_ContextList.contains(context)) {
            this.m_ContextList.add(context);
        }
    }
    
    public boolean onContextList(final String context) {
        return this.m_ContextList.contains(context);
    }
    
    /**
     * Creates and stores an empty list the first time a task is asked for, so callers can add
     * straight to the returned list.
     */
    public List getLibraryContextList(final String task) {
        if (this.m_libraryContextList.containsKey(task)) {
            return (List)this.m_libraryContextList.get(task);
        }
        final ArrayList libraryContexts = new ArrayList();
        this.m_libraryContextList.put(task, libraryContexts);
        return libraryContexts;
    }
    
    /**
     * Files the context under the current parallel task, or under the empty-string key when no
     * task is active.
     */
    public void addLibraryContext(final String context) {
        final List libraryContexts = this.getLibraryContextList(this.getCurrentParallelTask());
        if (!libraryContexts.contains(context)) {
            libraryContexts.add(context);
        }
    }
    
    /**
     * Unlike getLibraryContextList, this does not create an entry; a task with no recorded
     * contexts answers false.
     */
    public boolean onLibraryContextList(final String context) {
        final List libraryContexts = (List)this.m_libraryContextList.get(this.getCurrentParallelTask());
        if (libraryContexts == null) {
            return false;
        }
        return libraryContexts.contains(context);
    }
    
    /**
     * Entry point for a request. Without a server it writes an error banner into the output and
     * fails at once; otherwise it generates now or in the background, depending on m_synchRequest.
     */
    public void doCodegen() {
        if (this.m_Server == null && this.m_WsAppServer == null) {
            // Resets the indent so the abort banner starts at the left margin.
            this.setIndent(0);
            this.addErrorComment(CodegenRequest.bundle.getString("CodegenRequest.NoAppServer.msg.txt"), CodegenRequest.bundle.getString("CodegenRequest.NoAppServer.title.txt"));
            this.addSourceCode("\n");
            this.addCommentLine(CodegenRequest.bundle.getString("CodegenRequest.CodegenAborted.msg.txt"));
            // Waiters are released with CODEGEN_FAILED even though no generator ran.
            this.postCompletion(CODEGEN_FAILED);
        }
        else {
            // Recorded before branching, so both the synchronous and the background path see the
            // server ID.
            this.m_serverID = this.getAppServerContext().getFQID();
            // In synchronous mode generation finishes before doCodegen returns. Otherwise the
            // caller should use waitForCompletion to get the result.
            if (this.m_synchRequest) {
                this.doTheCodegen();
            }
            else {
                (this.m_CodegenWait = new CodegenWaitThread(this)).start();
            }
        }
    }
    
    // Runs the generator for the requested object and always posts completion and clears the caches.
    private void doTheCodegen() {
        int status = CODEGEN_OK;
        // The job banner's server line reads this value through getCurrentServer.
        this.setCurrentServer(this.getAppServerContext());
        final String objectStoreURL = this.m_Metadata.getObjectStore().toString();
        // A separate store is created from the same URL and disposed in the finally block, so
        // objects loaded for this run are released with it.
        final MdObjectStore metaStore = MdObjectFactory.createObjectStore(objectStoreURL);
        try {
            // Reloads the target as a complex object by name, type and FQID, then picks the
            // generator class that matches its type.
            final CodeGenInterface cgObj = CodeGenUtil.getCodeGenClass(MdObjectFactory.createComplexMetadataObject(metaStore, null, this.m_Metadata.getName(), this.m_Metadata.getCMetadataType(), this.m_Metadata.getFQID()));
            if (this.m_scope == GENAll) {
                cgObj.codeGen(this);
            }
            else {
                cgObj.codeGenSelfOnly(this);
            }
        }
        catch (Exception ex) {
            // The error is printed and also written into the generated text as a banner, so the
            // output shows where generation stopped.
            Util.printStackTrace(ex);
            // A CodegenException gets the code generation error title; any other exception is
            // labelled as a metadata error, with a newline after its message.
            if (ex instanceof CodegenException) {
                this.addErrorComment(ex.getMessage(), CodegenRequest.bundle.getString("CodegenRequest.CodegenError.title.txt"));
            }
            else {
                this.addErrorComment(ex.getMessage() + "\n", CodegenRequest.bundle.getString("CodegenRequest.MetadataError.msg.txt"));
            }
            this.addCommentLine(CodegenRequest.bundle.getString("CodegenRequest.CodegenAborted.msg.txt"));
            status = CODEGEN_FAILED;
        }
        finally {
            // Completion is posted before the store is disposed and the caches cleared, so a
            // waiting caller may resume while that cleanup is still running. The output buffer is
            // not among the things cleared.
            this.postCompletion(status);
            metaStore.dispose();
            // A failure while clearing caches is only printed, so it cannot hide the status
            // already posted.
            try {
                this.m_ContextList.clear();
                this.m_libraryContextList.clear();
                this.m_ObjectList.clear();
                this.m_codegenCache.clearCodeGenCache();
            }
            catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
    }
    
    /**
     * Blocks until postCompletion has run. The loop re-checks the flag after each wake-up, and an
     * interrupt ends the wait with status 1, which is neither CODEGEN_OK nor CODEGEN_FAILED.
     */
    public synchronized int waitForCompletion() {
        try {
            while (!this.m_CodegenFinished) {
                this.wait();
            }
        }
        catch (InterruptedException e) {
            this.m_status = 1;
        }
        return this.m_status;
    }
    
    /**
     * Synchronized so the status and flag writes are seen by threads in waitForCompletion before
     * notifyAll wakes them. Clearing global data here drops this run's options.
     */
    public synchronized void postCompletion(final int status) {
        this.m_status = status;
        this.m_CodegenFinished = true;
        this.m_globalData.clear();
        this.notifyAll();
    }
    
    /**
     * Drops this request's hold on its object, servers and host list. Later calls that use them,
     * such as removeServer, will find them null.
     */
    public void cleanupCodeGen() {
        if (this.m_Metadata != null) {
            // Removes only the cache entry for the request's own object; other cached objects
            // stay.
            this.deleteMetadataObject(this.m_Metadata.getFQID());
        }
        this.m_Metadata = null;
        this.m_hostList = null;
        this.m_Server = null;
        this.m_WsAppServer = null;
    }
    
    public void deleteMetadataObject(final String fqid) {
        this.m_ObjectList.remove(fqid);
    }
    
    public ServerContext getCurrentServer() {
        return this.m_host;
    }
    
    /**
     * The argument must actually be a ServerContext; any other DeployedComponent causes a
     * ClassCastException.
     */
    public void setCurrentServer(final DeployedComponent server) {
        this.m_host = (ServerContext)server;
    }
    
    /**
     * Unset keys get defaults: Case and SpecChar give "N", ValidVarName gives "V7", and anything
     * else gives "". The map lookup is case-sensitive but the default match is not; for example,
     * with only "Case" set to "Y", getGlobalData("case") returns "N".
     */
    public String getGlobalData(final String key) {
        String ret = (String)this.m_globalData.get(key);
        if (ret == null) {
            if (key.equalsIgnoreCase("Case")) {
                ret = "N";
            }
            else if (key.equalsIgnoreCase("SpecChar")) {
                ret = "N";
            }
            else if (key.equalsIgnoreCase("ValidVarName")) {
                ret = "V7";
            }
            else {
                ret = "";
            }
        }
        return ret;
    }
    
    public void setGlobalData(final String key, final String value) {
        this.m_globalData.put(key, value);
    }
    
    public void removeGlobalData(final String key) {
        this.m_globalData.remove(key);
    }
    
    /**
     * Quoting is on when either flag equals "Y" in any case. For example, Case unset (default "N")
     * and SpecChar "y" gives true.
     */
    public boolean getQuoting() {
        final String quoteCase = this.getGlobalData("Case");
        final String quoteSpecChar = this.getGlobalData("SpecChar");
        return quoteCase.equalsIgnoreCase("Y") || quoteSpecChar.equalsIgnoreCase("Y");
    }
    
    public void setCurrentTransformation(final AbstractTransformation transform) {
        this.m_currentTransformation = transform;
    }
    
    public AbstractTransformation getCurrentTransformation() {
        return this.m_currentTransformation;
    }
    
    public SASCodeGeneration getSASCodeGeneration() {
        return this.m_SASCodeGen;
    }
    
    public void setParallel(final boolean on) {
        this.m_parallelOn = on;
    }
    
    public boolean isParallelOn() {
        return this.m_parallelOn;
    }
    
    public void setPiping(final boolean on) {
        this.m_pipingOn = on;
    }
    
    public boolean isPipingOn() {
        return this.m_pipingOn;
    }
    
    public void setParallelNestLevels(final int levels) {
        this.m_parallelNestLevels = levels;
    }
    
    public int getParallelNestLevels() {
        return this.m_parallelNestLevels;
    }
    
    /**
     * An empty name pops the current task and any other name pushes it, so every push needs a
     * matching empty call. Popping an empty stack throws EmptyStackException.
     */
    public void setCurrentParallelTask(final String task) {
        if (task.length() == 0) {
            this.m_currentParallelTaskStack.pop();
        }
        else {
            this.m_currentParallelTaskStack.push(task);
        }
    }
    
    /**
     * The empty string stands for "no task" and doubles as the library context key outside
     * parallel tasks.
     */
    public String getCurrentParallelTask() {
        if (this.m_currentParallelTaskStack.isEmpty()) {
            return "";
        }
        return (String)this.m_currentParallelTaskStack.peek();
    }
    
    public int getProcessNumber() {
        return this.m_processNumber;
    }
    
    public void setProcessNumber(final int processNumber) {
        this.m_processNumber = processNumber;
    }
    
    /**
     * Pre-increment, so from the initial -1 the first call returns 0.
     */
    public int incrementProcessNumber() {
        return ++this.m_processNumber;
    }
    
    /**
     * Central append used by nearly every generator. Null is ignored and the request is returned,
     * so calls can be chained.
     */
    public CodegenRequest addSourceCode(final String addToCode) {
        if (addToCode != null) {
            // Only when m_JCLCode is on and the buffer is still empty; text that starts with a
            // newline gets no leading space.
            if (this.m_JCLCode && this.m_GeneratedSource.length() == 0 && !addToCode.startsWith("\n")) {
                this.m_GeneratedSource.append(" ");
            }
            // Every newline in the text is followed by the indent string, so indentation applies
            // to the lines after the first. For example, indent "   " with "a;\nb;\n" appends
            // "a;\n   b;\n   ". The trailing indent left this way is what unIndent removes.
            final String addCode = (this.m_indentString.length() > 0) ? addToCode.replaceAll("\n", "\n" + this.m_indentString) : addToCode;
            this.m_GeneratedSource.append(addCode);
        }
        return this;
    }
    
    /**
     * Same as the String form; a null buffer is ignored.
     */
    public CodegenRequest addSourceCode(final StringBuffer addToCode) {
        if (addToCode != null) {
            this.addSourceCode(addToCode.toString());
        }
        return this;
    }
    
    public String getSource() {
        return this.m_GeneratedSource.toString();
    }
    
    /**
     * Wraps the text with makeComment and then appends it through addSourceCode, so the current
     * indent applies to its later lines.
     */
    public CodegenRequest addCommentLine(final String addToCode) {
        this.addSourceCode(this.m_SASCodeGen.makeComment(addToCode));
        return this;
    }
    
    /**
     * Writes the star-framed job banner: name, description, repository, server, user-written code,
     * source and target tables, generation time, user, version, notes, and a notice when the job
     * is inactive.
     */
    public CodegenRequest addJobComment(final Job job) {
        // Resets indentation and drops any trailing indent, so the banner always starts in the
        // first column whatever the generator was doing.
        this.unIndent(UNINDENT_ALL);
        // Two marker characters plus 77 stars give a 79-character rule; with the trailing space
        // that makes the 80-column line the body lines also fill.
        final String separator = this.repeat("*", 77);
        this.addSourceCode("/*").addSourceCode(separator).addSourceCode(" \n");
        this.genCommentLine((String)this.m_commentLabelMap.get("JOB"), job);
        final String jobDesc = job.getDesc();
        this.genCommentLine((String)this.m_commentLabelMap.get("DESC"), jobDesc, "");
        this.genCommentLine();
        final CMetadata repository = Workspace.getWorkspace().getDefaultRepository();
        this.genCommentLine((String)this.m_commentLabelMap.get("REPOS"), repository);
        final ServerContext server = this.getCurrentServer();
        this.genCommentLine((String)this.m_commentLabelMap.get("SERVER"), server);
        this.genCommentUserWrittenLine(job, (String)this.m_commentLabelMap.get("USER"));
        this.genCommentLine();
        this.genCommentTableLine(job, (String)this.m_commentLabelMap.get("SOURCE"), (String)this.m_commentLabelMap.get("SOURCES"), (String)this.m_commentLabelMap.get("TARGET"), (String)this.m_commentLabelMap.get("TARGETS"));
        // The local time when the code was generated, in the default Date string form.
        final String generatedOn = Calendar.getInstance().getTime().toString();
        this.genCommentLine((String)this.m_commentLabelMap.get("GENON"), generatedOn, "");
        // Taken from the workspace file's userid property; it is empty when the property is
        // absent.
        final String userID = Workspace.getWorkspace().getWorkspaceFile().getPropertyString("userid", "");
        this.genCommentLine((String)this.m_commentLabelMap.get("GENBY"), userID, "");
        final ManifestInformation manifestInfo = new ManifestInformation();
        final String version = manifestInfo.getLongVersion();
        // The version line appears only when the manifest reports a non-empty long version.
        if (version != null && version.length() > 0) {
            this.genCommentLine((String)this.m_commentLabelMap.get("VERSION"), version, "");
        }
        this.genCommentNotesLine(job, separator);
        // An active flag of zero or less adds the do-not-generate notice inside the banner.
        if (job.getIsActive() <= 0) {
            this.genCommentNotActive(separator);
        }
        this.addSourceCode(" *").addSourceCode(separator).addSourceCode("/ \n\n");
        return this;
    }
    
    /**
     * Banner for a pre- or post-process: the given name with the process FQID at the right, and
     * its user-written source always shown because forceComment is true.
     */
    public CodegenRequest addProcessComment(final Transformation proc, final String name) {
        this.unIndent(UNINDENT_ALL);
        final String separator = this.repeat("=", 76);
        this.addSourceCode("/*").addSourceCode(separator).addSourceCode("* \n");
        final String procID = proc.getFQID();
        this.genCommentLine("", name, procID);
        this.genCommentUserWrittenLine(proc, (String)this.m_commentLabelMap.get("USER"), true);
        this.addSourceCode(" *").addSourceCode(separator).addSourceCode("*/ \n\n");
        return this;
    }
    
    /**
     * Step banner. Unlike the job, process and error banners it keeps the current indent, so it
     * nests inside any indented block.
     */
    public CodegenRequest addStepComment(final TransformationStep step) {
        final String separator = this.repeat("=", 76);
        this.addSourceCode("/*").addSourceCode(separator).addSourceCode("* \n");
        this.genCommentStepLines(step);
        final String stepDesc = step.getDesc();
        this.genCommentLine((String)this.m_commentLabelMap.get("DESC"), stepDesc, "");
        // Element 0 holds the step's source tables and element 1 its targets.
        final List sourceTargetDataTables = this.getCommentTableLists(step);
        final List inputTables = (List)sourceTargetDataTables.get(0);
        final List outputTables = (List)sourceTargetDataTables.get(1);
        // The blank line and the table lines appear only when the step has at least one source or
        // target.
        if (!inputTables.isEmpty() || !outputTables.isEmpty()) {
            this.genCommentLine();
            this.genCommentTableLine(inputTables, (String)this.m_commentLabelMap.get("SOURCE"), (String)this.m_commentLabelMap.get("SOURCES"));
            this.genCommentTableLine(outputTables, (String)this.m_commentLabelMap.get("TARGET"), (String)this.m_commentLabelMap.get("TARGETS"));
        }
        // Only the first transformation map of the step is checked for the user-written and active
        // flags.
        ClassifierMap foundClassMap = null;
        try {
            final AssociationList classifierMaps = step.getTransformations();
            if (!classifierMaps.isEmpty()) {
                foundClassMap = (ClassifierMap)classifierMaps.get(0);
            }
            // The step's own user-written flag wins; the first map's flag is used only when the
            // step's flag is not 1.
            if (step.getIsUserDefined() == 1) {
                this.genCommentUserWrittenLine(step, (String)this.m_commentLabelMap.get("USER"));
            }
            else if (foundClassMap != null && foundClassMap.getIsUserDefined() == 1) {
                this.genCommentUserWrittenLine(foundClassMap, (String)this.m_commentLabelMap.get("USER"));
            }
        }
        catch (MdException e) {}
        // The extra "*" stretches the 76-character separator to the width used by the job banner.
        this.genCommentNotesLine(step, separator + "*");
        // The inactive notice appears if either the step or its first map has an active flag of
        // zero or less.
        if (step.getIsActive() <= 0 || (foundClassMap != null && foundClassMap.getIsActive() <= 0)) {
            this.genCommentNotActive(separator + "*");
        }
        this.addSourceCode(" *").addSourceCode(separator).addSourceCode("*/ \n\n");
        return this;
    }
    
    /**
     * Writes an exclamation-framed error banner and records the message for getErrorMessage. Null
     * message or type is treated as empty.
     */
    public CodegenRequest addErrorComment(final String errMsg, final String errType) {
        final String _errMsg = (errMsg == null) ? "" : errMsg;
        final String _errType = (errType == null) ? "" : errType;
        final String separator = this.repeat("!", 76);
        // Moves output back to the left margin so the banner is not indented inside whatever block
        // failed.
        this.unIndent(UNINDENT_ALL);
        this.addSourceCode("\n").addSourceCode("/*").addSourceCode(separator).addSourceCode("* \n");
        this.genCommentLine(CodegenRequest.bundle.getString("CodegenRequest.CodegenError.msg.txt"), "", "");
        this.genCommentLine();
        // Only a current transformation of type Job or TransformationStep adds context lines;
        // other types add nothing here.
        if (this.m_currentTransformation != null) {
            if (this.m_currentTransformation.getCMetadataType().equals("Job")) {
                this.genCommentLine((String)this.m_commentLabelMap.get("JOB"), this.m_currentTransformation);
                this.genCommentLine();
            }
            else if (this.m_currentTransformation.getCMetadataType().equals("TransformationStep")) {
                this.genCommentStepLines((TransformationStep)this.m_currentTransformation);
                this.genCommentLine();
            }
        }
        this.genCommentLine((String)this.m_commentLabelMap.get("ERRORTYPE"), _errType, "");
        this.addSourceCode(" *").addSourceCode(separator).addSourceCode("* \n");
        this.genCommentLine();
        this.genCommentLine("", _errMsg, "");
        this.genCommentLine();
        this.addSourceCode(" *").addSourceCode(separator).addSourceCode("*/ \n\n");
        // Each call replaces the stored message, so getErrorMessage returns the last error. For
        // example, a current transformation named "Load" and message "x" give "Load: x".
        if (this.m_currentTransformation == null) {
            this.m_errorMsg = _errMsg;
        }
        else {
            this.m_errorMsg = this.m_currentTransformation.getName() + ": " + _errMsg;
        }
        return this;
    }
    
    public CodegenRequest addSectionComment(final String sectionHeading) {
        final String separator = this.repeat("-", 4);
        final List headings = this.splitString(sectionHeading, LINE_LENGTH - (6 + 2 * separator.length() + this.m_indentString.length()), true);
        for (int i = 0; i < headings.size(); ++i) {
            final String heading = (String)headings.get(i);
            this.addSourceCode("/*").addSourceCode(separator).addSourceCode(" ").addSourceCode(heading).addSourceCode(" ").addSourceCode(separator).addSourceCode("*/ \n");
        }
        return this;
    }
    
    public CodegenRequest addUWCStartComment() {
        // A blank line follows the start marker so the user code begins on its own line.
        this.addSectionComment(CodegenRequest.bundle.getString("CodegenRequest.StartUWC.msg.txt")).addSourceCode("\n");
        return this;
    }
    
    public CodegenRequest addUWCEndComment() {
        // The leading newline ensures the end marker starts on a fresh line even if the user code
        // has no final newline.
        this.addSourceCode("\n").addSectionComment(CodegenRequest.bundle.getString("CodegenRequest.EndUWC.msg.txt"));
        return this;
    }
    
    /**
     * Collects sources and targets from every step of every activity in the job. Work tables are
     * left out; sources accept any DataTable while targets accept only PhysicalTable. Tables used
     * by several steps are listed once per step.
     */
    private void genCommentTableLine(final Job job, final String srcSing, final String srcPlural, final String targSing, final String targPlural) {
        final List aggSources = new ArrayList();
        final List aggTargets = new ArrayList();
        try {
            final AssociationList jobActivities = job.getJobActivities();
            for (int ndx = 0; ndx < jobActivities.size(); ++ndx) {
                final TransformationActivity xformActivity = (TransformationActivity)jobActivities.get(ndx);
                final AssociationList xformSteps = xformActivity.getSteps();
                for (int stepNdx = 0; stepNdx < xformSteps.size(); ++stepNdx) {
                    final TransformationStep xformStep = (TransformationStep)xformSteps.get(stepNdx);
                    final List stepSrcTarget = this.getCommentTableLists(xformStep);
                    final List stepSrcs = (List)stepSrcTarget.get(0);
                    final List stepTargets = (List)stepSrcTarget.get(1);
                    for (int dataNdx = 0; dataNdx < stepSrcs.size(); ++dataNdx) {
                        final Object dataTable = stepSrcs.get(dataNdx);
                        if (dataTable instanceof DataTable) {
                            final DataTable tbl = (DataTable)dataTable;
                            if (!tbl.getCMetadataType().equals("WorkTable")) {
                                aggSources.add(tbl);
                            }
                        }
                    }
                    for (int dataNdx = 0; dataNdx < stepTargets.size(); ++dataNdx) {
                        final Object dataTable = stepTargets.get(dataNdx);
                        if (dataTable instanceof PhysicalTable) {
                            final PhysicalTable tbl = (PhysicalTable)dataTable;
                            if (!tbl.getCMetadataType().equals("WorkTable")) {
                                aggTargets.add(dataTable);
                            }
                        }
                    }
                }
            }
        }
        catch (MdException e) {
            return;
        }
        this.genCommentTableLine(aggSources, srcSing, srcPlural);
        this.genCommentTableLine(aggTargets, targSing, targPlural);
        // A blank line separates the table block from the next banner lines only when something
        // was listed.
        if (aggSources.size() > 0 || aggTargets.size() > 0) {
            this.genCommentLine();
        }
    }
    
    /**
     * Gathers a step's inputs and outputs across all of its transformation maps. Inputs are
     * de-duplicated with contains, while outputs are appended as they come. A metadata error
     * returns whatever was collected up to that point.
     */
    private List getCommentTableLists(final TransformationStep xformStep) {
        final List sourceTargetDataTables = new ArrayList();
        final List inputTables = new ArrayList();
        final List outputTables = new ArrayList();
        sourceTargetDataTables.add(0, inputTables);
        sourceTargetDataTables.add(1, outputTables);
        try {
            final AssociationList xformDeployments = xformStep.getTransformations();
            for (int deplyNdx = 0; deplyNdx < xformDeployments.size(); ++deplyNdx) {
                final ClassifierMap xformMap = (ClassifierMap)xformDeployments.get(deplyNdx);
                final AssociationList stepInputs = xformMap.getClassifierSources();
                for (int sourceNdx = 0; sourceNdx < stepInputs.size(); ++sourceNdx) {
                    if (!inputTables.contains(stepInputs.get(sourceNdx))) {
                        inputTables.add(stepInputs.get(sourceNdx));
                    }
                }
                outputTables.addAll(xformMap.getClassifierTargets());
            }
        }
        catch (MdException ex) {}
        return sourceTargetDataTables;
    }
    
    /**
     * Prints one line per table. The first line carries the singular label for a single table or
     * the plural label for several, and later lines use blanks of the same width so the names line
     * up.
     */
    private void genCommentTableLine(final List tableList, final String singularDesc, final String pluralDesc) {
        String desc;
        try {
            if (tableList.size() <= 0) {
                return;
            }
            desc = singularDesc;
            if (tableList.size() > 1) {
                desc = pluralDesc;
            }
            final String blankName = this.repeat(" ", desc.length());
            for (int i = 0; i < tableList.size(); ++i) {
                String key = "";
                final Object dataTable = tableList.get(i);
                if (dataTable instanceof DataTable) {
                    final DataTable tbl = (DataTable)dataTable;
                    String dataName;
                    // External tables show their generated location, and fall back to the owning
                    // file's name when that location is empty.
                    if (tbl.getCMetadataType().equals("ExternalTable")) {
                        dataName = ((DataTableCG)CodeGenUtil.getCodeGenClass(tbl)).getDataLocation(this, false, false);
                        if (dataName.length() == 0) {
                            final File file = ((ExternalTable)tbl).getOwningFile();
                            if (file != null) {
                                dataName = file.getFileName();
                            }
                            else {
                                dataName = "";
                            }
                        }
                    }
                    else if (tbl.getTablePackages().isEmpty()) {
                        dataName = "work." + ((PhysicalTable)tbl).getSASTableName();
                    }
                    else {
                        dataName = ((PhysicalTableCG)CodeGenUtil.getCodeGenClass(tbl)).getDataLocation(this, false, false);
                    }
                    // The location is appended only when it is non-empty and differs from the
                    // name. For example, name "Orders" and location "work.orders" give "Orders -
                    // work.orders".
                    String tableDesc = tbl.getName();
                    if (dataName.length() > 0 && !dataName.equals(tableDesc)) {
                        tableDesc = tableDesc + " - " + dataName;
                    }
                    // New objects have their FQID column left blank.
                    if (!tbl.isNewObject()) {
                        key = tbl.getFQID();
                    }
                    if (i == 0) {
                        this.genCommentLine(desc, tableDesc, key);
                    }
                    else {
                        this.genCommentLine(blankName, tableDesc, key);
                    }
                }
            }
        }
        catch (MdException ex) {}
    }
    
    private void genCommentUserWrittenLine(final AbstractTransformation xform, final String line) {
        this.genCommentUserWrittenLine(xform, line, false);
    }
    
    /**
     * Shows where user-written code comes from: a file's name for File, name and FQID for
     * TextStore, and just the label for any other type. The source description follows on a
     * continuation line. Nothing is written, not even the blank line, when there is no source
     * code.
     */
    private void genCommentUserWrittenLine(final AbstractTransformation xform, final String line, final boolean forceComment) {
        // forceComment lets process banners show the source even when the user-defined flag is not
        // 1.
        if (xform.getIsUserDefined() == 1 || forceComment) {
            try {
                final Text sourceCode = xform.getSourceCode();
                if (sourceCode == null) {
                    return;
                }
                this.genCommentLine();
                if (sourceCode.getCMetadataType().equals("File")) {
                    this.genCommentLine(line, ((File)sourceCode).getFileName(), "");
                }
                else if (sourceCode.getCMetadataType().equals("TextStore")) {
                    this.genCommentLine(line, sourceCode);
                }
                else {
                    this.genCommentLine(line, "", "");
                }
                if (sourceCode.getDesc().length() > 0) {
                    this.genCommentLine(this.repeat(" ", line.length()), sourceCode.getDesc(), "");
                }
            }
            catch (MdException ex) {}
        }
    }
    
    /**
     * Flattens each note's stored text and wraps it to 73 characters under the note's name. A
     * blank entry goes between notes only when a later note has text. The Notes header and its
     * separator appear only when there is at least one line.
     */
    private void genCommentNotesLine(final AbstractTransformation xform, final String separator) {
        try {
            final AssociationList notesList = xform.getNotes();
            final List noteLines = new ArrayList();
            for (int i = 0; i < notesList.size(); ++i) {
                final TextStore tsObj = (TextStore)notesList.get(i);
                String storedText = tsObj.getStoredText();
                // Comment markers are stripped so note text cannot end the surrounding banner
                // comment early.
                storedText = storedText.replaceAll("/\\*", "");
                storedText = storedText.replaceAll("\\*/", "");
                storedText = storedText.replaceAll("\r", "");
                // A newline followed by six spaces is removed before bare newlines, so indented
                // continuation lines join without that padding. Any newline removal joins the
                // lines directly, so "a\nb" becomes "ab".
                storedText = storedText.replaceAll("\n      ", "");
                storedText = storedText.replaceAll("\n", "");
                storedText = storedText.replaceAll("<html>", "");
                storedText = storedText.replaceAll("</html>", "");
                storedText = storedText.replaceAll("<head>", "");
                storedText = storedText.replaceAll("</head>", "");
                storedText = storedText.replaceAll("<body>", "");
                storedText = storedText.replaceAll("</body>", "");
                storedText = storedText.replaceAll("<p>", "");
                storedText = storedText.replaceAll("</p>", "");
                // A single pass, so runs of spaces are only halved; for example, four spaces
                // become two.
                storedText = storedText.replaceAll("  ", " ");
                final List thisNoteLines = this.splitString(storedText, 73, true);
                if (i > 0 && storedText.length() > 0) {
                    noteLines.add(" ");
                }
                noteLines.add(tsObj.getName());
                noteLines.addAll(thisNoteLines);
            }
            if (noteLines.size() > 0) {
                this.addSourceCode(" *").addSourceCode(separator).addSourceCode("\n");
                this.genCommentLine(CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.Notes.txt"));
                this.genCommentLine(noteLines);
            }
        }
        catch (MdException ex) {}
    }
    
    /**
     * Separator plus a framed do-not-generate message between blank lines; shared by the job and
     * step banners.
     */
    private void genCommentNotActive(final String separator) {
        this.addSourceCode(" *").addSourceCode(separator).addSourceCode("\n");
        this.genCommentLine();
        this.genCommentLine(CodegenRequest.bundle.getString("CodegenRequest.DoNotGenerate.msg.txt"));
        this.genCommentLine();
    }
    
    /**
     * Prints the step line and then the transform name. With exactly one transformation its name
     * is used; with none or several, the step's transform role is used with the hide suffix
     * removed, so "Extract:HIDE" shows as "Extract". An empty result prints no transform line.
     */
    private void genCommentStepLines(final TransformationStep step) {
        this.genCommentLine((String)this.m_commentLabelMap.get("STEP"), step);
        try {
            String stepName = "";
            final AssociationList transforms = step.getTransformations();
            if (transforms.size() > 1 || transforms.size() == 0) {
                stepName = step.getTransformRole().replaceAll(":HIDE", "");
            }
            else {
                stepName = ((Transformation)transforms.get(0)).getName();
            }
            if (stepName.length() > 0) {
                this.genCommentLine((String)this.m_commentLabelMap.get("TRANSFORM"), stepName, "");
            }
        }
        catch (MdException ex) {}
    }
    
    /**
     * An empty framed line, used as a spacer inside banners.
     */
    private void genCommentLine() {
        this.genCommentLine("", "", "");
    }
    
    /**
     * A null object prints nothing. New objects print their name without an FQID.
     */
    private void genCommentLine(final String label, final CMetadata meta) {
        if (meta == null) {
            return;
        }
        if (meta.isNewObject()) {
            this.genCommentLine(label, meta.getName(), "");
        }
        else {
            this.genCommentLine(label, meta.getName(), meta.getFQID());
        }
    }
    
    /**
     * Wraps the text into the space left by the label and FQID: 74 - (label + fqid + 1). For
     * example, a 15-character label with a 17-character FQID leaves 41. The first line carries the
     * label and FQID; later lines use blanks of the same widths.
     */
    private void genCommentLine(final String label, final String text, final String fqid) {
        final List wrappedText = this.splitString(text, 74 - (label.length() + fqid.length() + 1), true);
        final String blank = this.repeat(" ", label.length());
        final String blankFQID = this.repeat(" ", fqid.length());
        // Empty text still produces one framed line holding just the label, padded to the full
        // width.
        if (wrappedText.size() <= 0) {
            final String spaces = this.repeat(" ", 74 - label.length());
            this.addSourceCode(" * ").addSourceCode(label).addSourceCode(spaces).addSourceCode(" * \n");
        }
        for (int i = 0; i < wrappedText.size(); ++i) {
            final String onetext = (String)wrappedText.get(i);
            String _label = blank;
            String _fqid = blankFQID;
            if (i == 0) {
                _label = label;
                _fqid = fqid;
            }
            this.addSourceCode(" * ").addSourceCode(_label).addSourceCode(onetext);
            if (_fqid.length() > 0) {
                // The padding places a FQID_LENGTH-wide FQID flush against the closing " *". A
                // shorter FQID ends early, but the line length still adds up to 79.
                final String spaces = this.repeat(" ", LINE_LENGTH - (FQID_LENGTH + 6 + _label.length() + onetext.length()));
                this.addSourceCode(spaces).addSourceCode(_fqid).addSourceCode(" *");
            }
            else {
                // Pads so " * " + label + text + padding + " *" comes to 79 characters before the
                // trailing space.
                final String spaces = this.repeat(" ", LINE_LENGTH - (_label.length() + onetext.length() + 6));
                this.addSourceCode(spaces).addSourceCode(" *");
            }
            this.addSourceCode(" \n");
        }
    }
    
    /**
     * Hard-wraps at 74 characters without looking for word breaks, then frames each piece.
     */
    private void genCommentLine(final String text) {
        final List lines = this.splitString(text, 74, false);
        this.genCommentLine(lines);
    }
    
    /**
     * Frames each line with " * " on the left and the closing star after padding it to 74
     * characters.
     */
    private void genCommentLine(final List lines) {
        for (int i = 0; i < lines.size(); ++i) {
            final String singleLine = (String)lines.get(i);
            final String spaces = this.repeat(" ", LINE_LENGTH - (singleLine.length() + 6));
            this.addSourceCode(" * ").addSourceCode(singleLine).addSourceCode(spaces).addSourceCode(" * \n");
        }
    }
    
    /**
     * Builds the label map once per request from bundle strings, then replaces each value with its
     * padded form.
     */
    private void createCommentLabelMap() {
        this.m_commentLabelMap = new HashMap();
        this.m_commentLabelMap.put("JOB", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.Job.txt"));
        this.m_commentLabelMap.put("REPOS", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.Repository.txt"));
        this.m_commentLabelMap.put("VERSION", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.Version.txt"));
        this.m_commentLabelMap.put("SERVER", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.Server.txt"));
        this.m_commentLabelMap.put("GENON", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.GeneratedOn.txt"));
        this.m_commentLabelMap.put("GENBY", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.GeneratedBy.txt"));
        this.m_commentLabelMap.put("ERRORTYPE", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.ErrorType.txt"));
        this.m_commentLabelMap.put("STEP", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.Step.txt"));
        this.m_commentLabelMap.put("TRANSFORM", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.Transform.txt"));
        this.m_commentLabelMap.put("DESC", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.Description.txt"));
        this.m_commentLabelMap.put("USER", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.UserWritten.txt"));
        this.m_commentLabelMap.put("SOURCE", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.SourceTable.txt"));
        this.m_commentLabelMap.put("SOURCES", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.SourceTables.txt"));
        this.m_commentLabelMap.put("TARGET", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.TargetTable.txt"));
        this.m_commentLabelMap.put("TARGETS", CodegenRequest.bundle.getString("CodegenRequest.CommentLabel.TargetTables.txt"));
        // Pad all labels to a common width, relying on values() and keySet() iterating in the same order.
        final List labels = new ArrayList();
        labels.addAll(this.m_commentLabelMap.values());
        final List paddedLabels = this.padStrings(labels);
        int iKeyNum = 0;
        for (final Object key : this.m_commentLabelMap.keySet()) {
            this.m_commentLabelMap.put(key, paddedLabels.get(iKeyNum));
            ++iKeyNum;
        }
    }
    
    /**
     * Raises the level by one.
     */
    public CodegenRequest indent() {
        return this.indent(1);
    }
    
    /**
     * Writes one indent unit right away for the line now being started, whatever the level count,
     * and raises the level so text after later newlines gets the full indent.
     */
    public CodegenRequest indent(final int levels) {
        this.addSourceCode("   ");
        this.setIndent(this.m_numIndents + levels);
        return this;
    }
    
    /**
     * Rebuilds the indent string from the level: three spaces per level, plus one when m_JCLCode
     * is set. Level 2 gives six spaces.
     */
    public CodegenRequest setIndent(final int ind) {
        this.m_numIndents = ind;
        final StringBuffer indstr = new StringBuffer();
        for (int i = 0; i < this.m_numIndents; ++i) {
            indstr.append("   ");
        }
        if (this.m_JCLCode) {
            indstr.append(" ");
        }
        this.m_indentString = indstr.toString();
        return this;
    }
    
    public CodegenRequest unIndent() {
        return this.unIndent(1);
    }
    
    /**
     * Lowers the level, clamped at zero; for example, level 1 minus UNINDENT_ALL becomes 0.
     */
    public CodegenRequest unIndent(final int levels) {
        int indents = this.m_numIndents - levels;
        if (indents < 0) {
            indents = 0;
        }
        this.setIndent(indents);
        final int bufferLength = this.m_GeneratedSource.length();
        final String lastThree = INDENT;
        final int indentLength = lastThree.length();
        // Drop a trailing indent that was already written for the next line.
        if (bufferLength > indentLength) {
            // Only one three-space unit is removed. After "x;\n" at level 2 the buffer ends in six
            // spaces; unIndent() sets level 1 and trims it to three, which is the correct lead for
            // the next level-1 line.
            final String lastStuff = this.m_GeneratedSource.substring(bufferLength - indentLength, bufferLength);
            if (lastStuff.equals(lastThree)) {
                this.m_GeneratedSource.delete(bufferLength - indentLength, bufferLength);
            }
        }
        return this;
    }
    
    private String repeat(final String label, final int numtimes) {
        return this.m_SASCodeGen.repeat(label, numtimes);
    }
    
    public List splitString(final String text, final int maxLength, final boolean splitOnWords) {
        return this.m_SASCodeGen.splitString(text, maxLength, splitOnWords);
    }
    
    public String splitString(final String text, final int maxLength, final boolean splitOnWords, final String newLineString, final boolean trimWhiteSpace) {
        return this.m_SASCodeGen.splitString(text, maxLength, splitOnWords, newLineString, trimWhiteSpace);
    }
    
    private List padStrings(final List stringList) {
        return this.m_SASCodeGen.padStrings(stringList);
    }
    
    /**
     * Defaults: the count goes to etls_numRows and is read from the table's contents listing.
     */
    public CodegenRequest genGetNumRows(final String table) {
        return this.genGetNumRows(table, "etls_numRows", true);
    }
    
    public CodegenRequest genGetNumRows(final String table, final String target) {
        return this.genGetNumRows(table, target, true);
    }
    
    public CodegenRequest genGetNumRows(final String table, final boolean checkAllRec) {
        return this.genGetNumRows(table, "etls_numRows", checkAllRec);
    }
    
    /**
     * Emits code that sets the macro variable to 0 and then fills it with the table's row count,
     * using one of two strategies chosen by checkAllRec.
     */
    public CodegenRequest genGetNumRows(final String table, final String target, final boolean checkAllRec) {
        this.addSourceCode("%let ").addSourceCode(target).addSourceCode(" = 0; \n");
        if (checkAllRec)
             {
            // Writes the contents listing to a work table, reads its first row, copies nobs into
            // the macro variable, and deletes the work table.
            this.addSourceCode("proc contents data = ").addSourceCode(table).addSourceCode(" out = ").addSourceCode("work").addSourceCode(".etls_contents(keep = nobs) noprint; \n").addSourceCode("run; \n\n").addSourceCode("data _null_; \n").indent().addSourceCode("set ").addSourceCode("work").addSourceCode(".etls_contents (obs = 1); \n").addSourceCode("call symput(\"").addSourceCode(target).addSourceCode("\", cat(nobs)); \n").unIndent().addSourceCode("run;\n\n").genTableDelete("work.etls_contents");
        }
        else {
            // Here stop comes before set, so the step ends without reading rows, while nobs= still
            // supplies the count to call symput.
            this.addSourceCode("data _null_; \n\n").indent().addSourceCode("call symput(\"").addSourceCode(target).addSourceCode("\", cat(nobs)); \n").addSourceCode("stop; \n").addSourceCode("set ").addSourceCode(table).addSourceCode(" nobs = nobs;\n\n").unIndent().addSourceCode("run; \n\n");
        }
        return this;
    }
    
    /**
     * Physical tables use their store's own row-count code through Loader; work tables use the
     * no-read data step form. Other table types emit nothing.
     */
    public CodegenRequest genGetNumRows(final PhysicalTable table, final String target) throws MdException {
        final String dataLocation = ((PhysicalTableCG)CodeGenUtil.getCodeGenClass(table)).getDataLocation(this);
        if (table.getCMetadataType().equals("PhysicalTable")) {
            final Loader ld = new Loader(this, table);
            ld.getDBMSSTORE().genGetNumRows(this, dataLocation, target);
        }
        else if (table.getCMetadataType().equals("WorkTable")) {
            this.genGetNumRows(dataLocation, target, false);
        }
        return this;
    }
    
    /**
     * For BOTH, the macro variable is the %eval of a DATA exists check or a VIEW exists check. Any
     * other type is passed through as the single member type. The variable name is trimmed first.
     */
    public CodegenRequest genTableExist(final String connName, final String dataType, final String macroVariable) {
        if (dataType.equals("BOTH")) {
            this.addSourceCode("%let ").addSourceCode(macroVariable.trim()).addSourceCode(" = %eval(%sysfunc(exist(").addSourceCode(connName).addSourceCode(", ").addSourceCode("DATA").addSourceCode(")) or %sysfunc(exist(").addSourceCode(connName).addSourceCode(", ").addSourceCode("VIEW").addSourceCode("))); \n\n");
        }
        else {
            this.addSourceCode("%let ").addSourceCode(macroVariable.trim()).addSourceCode(" = %sysfunc(exist(").addSourceCode(connName).addSourceCode(", ").addSourceCode(dataType).addSourceCode("));\n\n");
        }
        return this;
    }
    
    /**
     * An empty format leaves date() unformatted. For example, "_LOADTM" with "date9." emits %let
     * _LOADTM = %sysfunc(date(), date9.);
     */
    public CodegenRequest genGetDate(final String loadTime, final String dateFormat) {
        this.addSourceCode("%let ").addSourceCode(loadTime).addSourceCode(" = %sysfunc(date()");
        if (dateFormat.length() > 0) {
            this.addSourceCode(", ").addSourceCode(dateFormat);
        }
        this.addSourceCode("); \n\n");
        return this;
    }
    
    /**
     * Same shape as genGetDate, using datetime().
     */
    public CodegenRequest genGetDateTime(final String loadTime, final String dateFormat) {
        this.addSourceCode("%let ").addSourceCode(loadTime).addSourceCode(" = %sysfunc(datetime()");
        if (dateFormat.length() > 0) {
            this.addSourceCode(", ").addSourceCode(dateFormat);
        }
        this.addSourceCode("); \n\n");
        return this;
    }
    
    /**
     * Adds the request's current quoting flag and indent string to every column list request.
     */
    public String makeColumnList(final List columns, final boolean withDataType, final String format, final boolean forSelect, final String separator, final String additional) throws MdException {
        return this.m_SASCodeGen.makeColumnList(columns, withDataType, format, forSelect, separator, additional, this.getQuoting(), this.m_indentString);
    }
    
    public String makeColumnList(final DataTable tbl, final String format) throws MdException {
        return this.m_SASCodeGen.makeColumnList(tbl, format, this.getQuoting(), this.m_indentString);
    }
    
    public String makeColumnList(final DataTable tbl, final boolean withDataType, final String format, final boolean forSelect, final String separator, final String additional) throws MdException {
        return this.m_SASCodeGen.makeColumnList(tbl, withDataType, format, forSelect, separator, additional, this.getQuoting(), this.m_indentString);
    }
    
    /**
     * Plain list: no data types, not for a select, separated by single spaces, with nothing extra.
     */
    public String makeColumnList(final List columns, final String format) throws MdException {
        return this.makeColumnList(columns, false, format, false, " ", "");
    }
    
    /**
     * Builds a by clause from the select's order-by columns, wrapping before a column that would
     * pass LINE_LENGTH. Returns null when there is no clause or it has no columns.
     */
    public String makeByStatement(final Select select) throws MdException {
        final OrderByClause byClause = select.getOrderByForSelect();
        if (byClause == null) {
            return null;
        }
        final AssociationList columns = byClause.getColumns();
        if (columns.size() <= 0) {
            return null;
        }
        final String segment = "   ";
        final StringBuffer str = new StringBuffer("by");
        // The position count starts after the continuation indent plus the current indent string,
        // so wrapping accounts for where the text will sit.
        int nCurrentCharInLine = segment.length() + this.m_indentString.length();
        for (int i = 0; i < columns.size(); ++i) {
            final Column aColumn = (Column)columns.get(i);
            final ColumnCG cgColumn = (ColumnCG)CodeGenUtil.getCodeGenClass(aColumn);
            final String pszColName = cgColumn.getColumnName(this);
            String pszSortOrder = aColumn.getSortOrder();
            // Only DESCENDING, in any case, becomes a lower-case "descending " prefix; any other
            // order prints nothing.
            pszSortOrder = ((!pszSortOrder.equalsIgnoreCase("DESCENDING")) ? "" : (pszSortOrder.toLowerCase() + " "));
            if (nCurrentCharInLine + pszColName.length() + pszSortOrder.length() > LINE_LENGTH) {
                str.append("\n").append(segment);
                nCurrentCharInLine = segment.length() + this.m_indentString.length();
            }
            // For example, at indent 0 the count starts at 3; a descending column "id" stays on
            // the line (3 + 2 + 11 = 16) and moves the count to 17.
            nCurrentCharInLine = nCurrentCharInLine + pszColName.length() + pszSortOrder.length() + 1;
            str.append(" ").append(pszSortOrder).append(pszColName);
        }
        return str.toString();
    }
    
    /**
     * Requires at least one source and returns only the first. The result is null when that first
     * source is not a DataTable.
     */
    public DataTable getSourceTable(final ClassifierMap classifierMap) throws MdException {
        final AssociationList sourceTables = classifierMap.getClassifierSources();
        if (sourceTables.size() <= 0) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoInputs.msg.txt"));
        }
        final Object objData = sourceTables.get(0);
        if (objData instanceof DataTable) {
            return (DataTable)objData;
        }
        return null;
    }
    
    /**
     * Requires at least one target and returns only the first. The result is null when that first
     * target is not a DataTable.
     */
    public DataTable getTargetTable(final ClassifierMap classifierMap) throws MdException {
        final AssociationList targetTables = classifierMap.getClassifierTargets();
        if (targetTables.size() <= 0) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoOutputs.msg.txt"));
        }
        final Object objData = targetTables.get(0);
        if (objData instanceof DataTable) {
            return (DataTable)objData;
        }
        return null;
    }
    
    /**
     * Unlike getTargetTable, a first target that is not an external table raises an error instead
     * of returning null.
     */
    public ExternalTable getTargetExternalTable(final ClassifierMap classifierMap) throws MdException {
        final AssociationList targetTables = classifierMap.getClassifierTargets();
        if (targetTables.size() <= 0) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoOutputs.msg.txt"));
        }
        final Object objData = targetTables.get(0);
        if (!(objData instanceof DataTable)) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoPhysicalTableTarget.msg.txt"));
        }
        final DataTable physicalTarget = (DataTable)objData;
        if (!(physicalTarget instanceof ExternalTable)) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoPhysicalTableTarget.msg.txt"));
        }
        return (ExternalTable)physicalTarget;
    }
    
    /**
     * A null table yields null, so the CG helpers below return null when the first source or
     * target is not a DataTable.
     */
    public DataTableCG getTableCG(final DataTable tbl) throws MdException {
        if (tbl == null) {
            return null;
        }
        return (DataTableCG)CodeGenUtil.getCodeGenClass(tbl);
    }
    
    public DataTableCG getTargetTableCG(final ClassifierMap classifierMap) throws MdException {
        return this.getTableCG(this.getTargetTable(classifierMap));
    }
    
    public DataTableCG getSourceTableCG(final ClassifierMap classifierMap) throws MdException {
        return this.getTableCG(this.getSourceTable(classifierMap));
    }
    
    /**
     * Checks in order: map present, at least one source, at least one target. The first failure
     * throws.
     */
    public void checkSourceAndTarget(final ClassifierMap transformMap) throws MdException {
        if (transformMap == null) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoClassifierMap.msg.txt"));
        }
        final AssociationList inputs = transformMap.getClassifierSources();
        if (inputs.size() <= 0) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoInputs.msg.txt"));
        }
        final AssociationList outputs = transformMap.getClassifierTargets();
        if (outputs.size() <= 0) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoOutputs.msg.txt"));
        }
    }
    
    /**
     * Any external table among the targets fails the check, regardless of its position.
     */
    public void checkTargetsForExternalTable(final ClassifierMap classifierMap) throws MdException {
        if (classifierMap == null) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoClassifierMap.msg.txt"));
        }
        final AssociationList targetTables = classifierMap.getClassifierTargets();
        for (int i = 0; i < targetTables.size(); ++i) {
            if (targetTables.get(i) instanceof DataTable) {
                final DataTable physicalTarget = (DataTable)targetTables.get(i);
                if (physicalTarget instanceof ExternalTable) {
                    throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoExternalTableTarget.msg.txt"));
                }
            }
        }
    }
    
    /**
     * An external source fails only when its generated location is empty and EFIDataModel does not
     * mark it as a legacy object.
     */
    public void checkSourcesForExternalTable(final ClassifierMap classifierMap) throws MdException {
        if (classifierMap == null) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoClassifierMap.msg.txt"));
        }
        final AssociationList sourceTables = classifierMap.getClassifierSources();
        for (int i = 0; i < sourceTables.size(); ++i) {
            final Object objData = sourceTables.get(i);
            if (objData instanceof DataTable) {
                final DataTable physicalSource = (DataTable)objData;
                if (physicalSource instanceof ExternalTable) {
                    final String dataLocation = ((DataTableCG)CodeGenUtil.getCodeGenClass(physicalSource)).getDataLocation(this);
                    if (dataLocation.length() == 0 && !EFIDataModel.isLegacyEFIObject((ExternalTable)physicalSource)) {
                        throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoExternalTableSource.msg.txt"));
                    }
                }
            }
        }
    }
    
    /**
     * Always the three-space unit, whatever the current level.
     */
    public String getDefaultIndent() {
        return "   ";
    }
    
    public String getCurrentIndent() {
        return this.m_indentString;
    }
    
    /**
     * Defaults checkCurrent to true.
     */
    public CodegenRequest genRCSetCall(final String variable) {
        return this.genRCSetCall(variable, true);
    }
    
    public CodegenRequest genRCSetCall(final String variable, final boolean checkCurrent) {
        this.addSourceCode(this.m_SASCodeGen.getRCSetCall(variable, checkCurrent));
        return this;
    }
    
    public CodegenRequest genReturnCodeSetup() {
        this.addSourceCode(this.m_SASCodeGen.getReturnCodeSetup());
        return this;
    }
    
    /**
     * A null table emits nothing. An external table with no location throws, while other table
     * types are passed on even with an empty location.
     */
    public CodegenRequest genTableDelete(final DataTable tbl) throws MdException {
        if (tbl == null) {
            return this;
        }
        final DataTableCG genCode = (DataTableCG)CodeGenUtil.getCodeGenClass(tbl);
        final String dataObjects = genCode.getDataLocation(this);
        if ((dataObjects == null || dataObjects.length() == 0) && tbl instanceof ExternalTable) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.ExternalTableNotValid.msg.txt"));
        }
        this.genTableDelete(dataObjects);
        return this;
    }
    
    /**
     * Deletes one data or view member, using work when getLibref returns an empty libref.
     */
    public CodegenRequest genTableDelete(final String table) {
        String libname = PhysicalTableCG.getLibref(table);
        if (libname.length() <= 0) {
            libname = "work";
        }
        final String name = PhysicalTableCG.getTableName(table);
        this.addSourceCode("proc datasets lib = ").addSourceCode(libname).addSourceCode(" nolist nowarn memtype = (data view);\n");
        // indent() writes the lead for the delete line. After "delete …;\n" the buffer ends in an
        // indent, and unIndent() removes it so quit starts in the first column.
        this.indent();
        this.addSourceCode("delete ").addSourceCode(name).addSourceCode(";\n");
        this.unIndent();
        this.addSourceCode("quit;\n\n");
        return this;
    }
    
    /**
     * Same as the single-table delete, but with a caller-chosen member type.
     */
    public CodegenRequest genTableDelete(final String physicalTable, final String memType) {
        String libname = PhysicalTableCG.getLibref(physicalTable);
        if (libname.length() <= 0) {
            libname = "work";
        }
        final String name = PhysicalTableCG.getTableName(physicalTable);
        this.addSourceCode("proc datasets lib=").addSourceCode(libname).addSourceCode(" nolist nowarn memtype = ").addSourceCode(memType).addSourceCode(";\n");
        this.indent();
        this.addSourceCode("delete ").addSourceCode(name).addSourceCode(";\n");
        this.unIndent();
        this.addSourceCode("quit;\n\n");
        return this;
    }
    
    // Emits one proc datasets per library, grouping the tables that share a libref.
    public CodegenRequest genTableDelete(final List tblList) throws MdException {
        if (tblList != null && tblList.size() > 0) {
            // Works on a copy, so the caller's list is not changed. Each pass of the while loop
            // removes the entries it handles.
            final List tables = new ArrayList(tblList);
            while (tables.size() > 0) {
                String cgCurrentLibname = "";
                String cgNextLibname = "";
                final List cgTables = new ArrayList();
                // Each pass takes the first usable entry's libref and gathers every later entry
                // with the same libref, ignoring case; other entries wait for a later pass. For
                // example, librefs a, b, A give one step for a with two deletes, then one step for
                // b.
                for (int i = 0; i < tables.size(); ++i) {
                    String dataLocation = null;
                    final Object objData = tables.get(i);
                    if (objData instanceof String) {
                        dataLocation = (String)objData;
                    }
                    else {
                        if (!(objData instanceof DataTable)) {
                            // Entries that are neither strings nor DataTables are dropped.
                            // Decrementing the index keeps the loop on the element that moved into
                            // this slot.
                            tables.remove(i);
                            --i;
                            continue;
                        }
                        final DataTable tbl = (DataTable)objData;
                        dataLocation = ((DataTableCG)CodeGenUtil.getCodeGenClass(tbl)).getDataLocation(this);
                        if (dataLocation.length() == 0 && tbl instanceof ExternalTable) {
                            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.ExternalTableNotValid.msg.txt"));
                        }
                    }
                    cgNextLibname = PhysicalTableCG.getLibref(dataLocation);
                    if (cgNextLibname.length() <= 0) {
                        cgNextLibname = "work";
                    }
                    if (cgTables.isEmpty()) {
                        cgCurrentLibname = cgNextLibname;
                        cgTables.add(dataLocation);
                        tables.remove(i);
                        --i;
                    }
                    else if (cgCurrentLibname.equalsIgnoreCase(cgNextLibname)) {
                        cgTables.add(dataLocation);
                        tables.remove(i);
                        --i;
                    }
                }
                // Ends the loop if a pass collected nothing.
                if (cgTables.isEmpty()) {
                    break;
                }
                this.addSourceCode("proc datasets lib=").addSourceCode(cgCurrentLibname).addSourceCode(" nolist nowarn memtype = (data view);\n");
                this.indent();
                for (int i = 0; i < cgTables.size(); ++i) {
                    final String name = PhysicalTableCG.getTableName((String)cgTables.get(i));
                    this.addSourceCode("delete ").addSourceCode(name).addSourceCode(";\n");
                }
                this.unIndent();
                this.addSourceCode("quit;\n\n");
            }
        }
        return this;
    }
    
    /**
     * Uses the NOTE: label.
     */
    public CodegenRequest genPercentPutStatement(final String message) {
        this.genPercentPutStatement(message, "NOTE:");
        return this;
    }
    
    /**
     * Splits the message at 75 characters with five-space continuation lines and no trimming, and
     * puts the label in front.
     */
    public CodegenRequest genPercentPutStatement(final String message, final String label) {
        final String messageOut = this.splitString(message, 75, false, "     ", false);
        this.addSourceCode("%put ").addSourceCode(label).addSourceCode(" ").addSourceCode(messageOut).addSourceCode(";\n");
        return this;
    }
    
    public CodegenRequest genPutStatement(final String message) {
        this.genPutStatement(message, "NOTE:");
        return this;
    }
    
    /**
     * Unlike the %put form, the label is split together with the message, and the pieces are
     * trimmed.
     */
    public CodegenRequest genPutStatement(final String message, final String label) {
        final String messageOut = this.splitString(label + " " + message, 75, false, "    ", true);
        this.addSourceCode("put ").addSourceCode(messageOut).addSourceCode(";\n");
        return this;
    }
    
    /**
     * Uses the System role.
     */
    public CodegenRequest genSystemOptions(final AbstractTransformation transMap) throws MdException {
        return this.genSystemOptions(transMap, "System");
    }
    
    /**
     * Emits an options statement, with a comment before it, only when the handler returns a
     * non-empty options string for the role.
     */
    public CodegenRequest genSystemOptions(final AbstractTransformation transMap, final String role) throws MdException {
        final OptionsPropertyHandler opHandler = new OptionsPropertyHandler(transMap);
        final String optionsString = opHandler.getOptionsString(role);
        if (optionsString.length() > 0) {
            this.addCommentLine(CodegenRequest.bundle.getString("CodegenRequest.SystemOptions.msg.txt"));
            this.addSourceCode("options ").addSourceCode(optionsString).addSourceCode("; \n\n");
        }
        return this;
    }
    
    /**
     * Uses the SystemOptions option name.
     */
    public CodegenRequest genAdditionalSystemOptions(final AbstractTransformation transMap) throws MdException {
        return this.genAdditionalSystemOptions(transMap, "SystemOptions");
    }
    
    /**
     * Looks up one named option value and emits it as an options statement when it is non-empty.
     */
    public CodegenRequest genAdditionalSystemOptions(final AbstractTransformation transMap, final String optionsName) throws MdException {
        final OptionsPropertyHandler opHandler = new OptionsPropertyHandler(transMap);
        final String specificOptionValue = opHandler.getSpecificOptionValue(optionsName);
        if (specificOptionValue.length() > 0) {
            this.addCommentLine(CodegenRequest.bundle.getString("CodegenRequest.SystemOptions.msg.txt"));
            this.addSourceCode("options ").addSourceCode(specificOptionValue).addSourceCode("; \n\n");
        }
        return this;
    }
    
    /**
     * Emits a data step that writes one process statistics record. Double quotes in names are
     * doubled so the names stay valid inside quoted literals.
     */
    public CodegenRequest genCreateProcessStatTable(final Job job, final TransformationStep step, final String startTime, final String endTime, final String returnCode) {
        String jobName = job.getName();
        jobName = jobName.replaceAll("\"", "\"\"");
        final String task = this.getCurrentParallelTask();
        String recordType;
        // The record type is Step when a step is given, Job when no parallel task is active, and
        // Task otherwise.
        if (step != null) {
            recordType = CodegenRequest.bundle.getString("CodegenRequest.ProcessStats.Step.txt");
        }
        else if (task == null || task.length() <= 0) {
            recordType = CodegenRequest.bundle.getString("CodegenRequest.ProcessStats.Job.txt");
        }
        else {
            recordType = CodegenRequest.bundle.getString("CodegenRequest.ProcessStats.Task.txt");
        }
        // The comment key is built from the localized record type text. For example, if the Step
        // text is "Step", the key becomes CodegenRequest.ProcessStats.Step.comment.txt.
        final String commentKey = "CodegenRequest.ProcessStats." + recordType + ".comment.txt";
        final String commentText = CodegenRequest.bundle.getString(commentKey);
        String stepName = "";
        String stepFQID = "";
        String stepType = "";
        if (step != null) {
            stepName = step.getName();
            stepName = stepName.replaceAll("\"", "\"\"");
            stepFQID = step.getFQID();
            stepType = step.getTransformRole();
        }
        String taskName = task;
        // The Primary task name is used only when a step is given whose name is empty and no task
        // is active; a job record keeps an empty task.
        if (taskName.length() == 0 && stepName.length() == 0 && !recordType.equals(CodegenRequest.bundle.getString("CodegenRequest.ProcessStats.Job.txt"))) {
            taskName = CodegenRequest.bundle.getString("CodegenRequest.ProcessStats.Primary.txt");
        }
        // The table name carries the current process number, so each record gets its own table.
        // processTime is computed in the generated step as endTime minus startTime.
        this.addCommentLine(commentText).addSourceCode("data ").addSourceCode("work").addSourceCode(".etls_ProcessStats_").addSourceCode(String.valueOf(this.m_processNumber)).addSourceCode("; \n").indent().addSourceCode("jobTime = \"&etls_startTime\"dt; \n").addSourceCode("job = \"").addSourceCode(jobName).addSourceCode("\"; \n").addSourceCode("jobID = \"").addSourceCode(job.getFQID()).addSourceCode("\"; \n").addSourceCode("task = \"").addSourceCode(taskName).addSourceCode("\"; \n").addSourceCode("step = \"").addSourceCode(stepName).addSourceCode("\"; \n").addSourceCode("stepID = \"").addSourceCode(stepFQID).addSourceCode("\"; \n").addSourceCode("stepType = \"").addSourceCode(stepType).addSourceCode("\"; \n").addSourceCode("recordType = \"").addSourceCode(recordType).addSourceCode("\"; \n").addSourceCode("recordNumber = ").addSourceCode(String.valueOf(this.m_processNumber)).addSourceCode("; \n").addSourceCode("startTime = ").addSourceCode(startTime).addSourceCode("; \n").addSourceCode("endTime = ").addSourceCode(endTime).addSourceCode("; \n").addSourceCode("processTime = endTime - startTime; \n").addSourceCode("returnCode = ").addSourceCode(returnCode).addSourceCode("; \n").unIndent().addSourceCode("run; \n\n");
        return this;
    }
    
    /**
     * The data side uses the table's normal location and the out side uses getDataLocation(this,
     * true). A null table yields an empty string.
     */
    public String makeDownload(final DataTable remoteTable) throws MdException {
        if (remoteTable == null) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        final DataTableCG cg = (DataTableCG)CodeGenUtil.getCodeGenClass(remoteTable);
        sb.append("proc download data = ").append(cg.getDataLocation(this)).append("\n");
        sb.append("              out  = ").append(cg.getDataLocation(this, true)).append(";\n");
        sb.append("run;\n");
        return sb.toString();
    }
    
    /**
     * Uses the same name for both data and out; a null or empty name yields an empty string.
     */
    public String makeDownload(final String remoteTable) throws MdException {
        if (remoteTable == null || remoteTable.length() == 0) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("proc download data = ").append(remoteTable).append("\n");
        sb.append("              out  = ").append(remoteTable).append(";\n");
        sb.append("run;\n");
        return sb.toString();
    }
    
    public CodegenRequest genDownload(final DataTable remoteTable) throws MdException {
        this.addSourceCode(this.makeDownload(remoteTable));
        return this;
    }
    
    public CodegenRequest genDownload(final String remoteTableLocation) throws MdException {
        this.addSourceCode(this.makeDownload(remoteTableLocation));
        return this;
    }
    
    /**
     * Mirror of makeDownload for proc upload, with the same two location forms.
     */
    public String makeUpload(final DataTable tbl) throws MdException {
        if (tbl == null) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        final DataTableCG cg = (DataTableCG)CodeGenUtil.getCodeGenClass(tbl);
        sb.append("proc upload data = ").append(cg.getDataLocation(this)).append("\n");
        sb.append("            out  = ").append(cg.getDataLocation(this, true)).append(";\n");
        sb.append("run;\n");
        return sb.toString();
    }
    
    /**
     * Uses the same name for both data and out.
     */
    public String makeUpload(final String tblName) throws MdException {
        if (tblName == null || tblName.length() < 0) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("proc upload data = ").append(tblName).append("\n");
        sb.append("            out  = ").append(tblName).append(";\n");
        sb.append("run;\n");
        return sb.toString();
    }
    
    public CodegenRequest genUpload(final DataTable remoteTable) throws MdException {
        this.addSourceCode(this.makeUpload(remoteTable));
        return this;
    }
    
    public CodegenRequest genUpload(final String remoteTableLocation) throws MdException {
        this.addSourceCode(this.makeUpload(remoteTableLocation));
        return this;
    }
    
    /**
     * Decides whether to set SYSLAST to this map's single source. It looks back through the first
     * step's first dependency to the previous step's first map, passing through a SyncStep when
     * needed, and reads that map's SYSLAST option, which defaults to true.
     */
    public CodegenRequest genSyslast(final ClassifierMap classMap) throws MdException {
        if (classMap.getSteps(false).size() > 0) {
            final TransformationStep curStep = (TransformationStep)classMap.getSteps(false).get(0);
            boolean useSyslast = true;
            final AssociationList precedences = curStep.getSuccessorDependencies();
            if (precedences.size() > 0) {
                final StepPrecedence precedence = (StepPrecedence)precedences.get(0);
                final AssociationList predessors = precedence.getPredecessors();
                final TransformationStep predStep = (TransformationStep)predessors.get(0);
                ClassifierMap predMap = null;
                // For a sync step it looks one more dependency back, so the option comes from the
                // step before the sync. If that sync step has no dependency, predMap stays null.
                if (predStep instanceof SyncStep) {
                    final AssociationList synchPrecedences = predStep.getSuccessorDependencies();
                    if (synchPrecedences.size() > 0) {
                        final StepPrecedence synchPrec = (StepPrecedence)synchPrecedences.get(0);
                        final AssociationList synchPredessors = synchPrec.getPredecessors();
                        final TransformationStep curSyncStep = (TransformationStep)synchPredessors.get(0);
                        final AssociationList transformations = curSyncStep.getTransformations();
                        predMap = (ClassifierMap)transformations.get(0);
                    }
                }
                else {
                    final AssociationList transformations = predStep.getTransformations();
                    predMap = (ClassifierMap)transformations.get(0);
                }
                final OptionsPropertyHandler optionsHandler = new OptionsPropertyHandler(predMap);
                final String prevSyslast = optionsHandler.getSpecificOptionValue("SYSLAST");
                useSyslast = optionsHandler.stringToBoolean(prevSyslast, true);
            }
            if (useSyslast) {
                final AssociationList sources = classMap.getClassifierSources();
                // The macro variable is set only when there is exactly one source, it is a
                // DataTable, and its location is non-empty.
                if (sources.size() == 1) {
                    final Object objData = sources.get(0);
                    if (!(objData instanceof DataTable)) {
                        return this;
                    }
                    final DataTableCG cg = (DataTableCG)CodeGenUtil.getCodeGenClass((DataTable)objData);
                    final String dataLocation = cg.getDataLocation(this);
                    if (dataLocation == null || dataLocation.length() == 0) {
                        return this;
                    }
                    this.addSourceCode(new StringBuffer().append("%let SYSLAST = %nrquote(").append(cg.getDataLocation(this)).append("); \n\n").toString());
                }
            }
            return this;
        }
        // A map with no steps cannot be placed in the flow, so this is an error.
        throw new CodegenException(CodegenRequest.bundle.messageString("PROCESS.NoTransformationSteps.msg.txt"));
    }
    
    /**
     * Pre- and post-process roles get a process banner. Any other role instead prints the source's
     * name and description inside the markers. The return code reset always runs.
     */
    public CodegenRequest genUWC(final AbstractTransformation uwc) throws MdException {
        final Text uwcText = uwc.getSourceCode();
        boolean nameDesc = false;
        if (uwc.getTransformRole().equalsIgnoreCase("PreProcess")) {
            this.addProcessComment((Transformation)uwc, CodegenRequest.bundle.getString("CodegenRequest.PreProcess.msg.txt"));
        }
        else if (uwc.getTransformRole().equalsIgnoreCase("PostProcess")) {
            this.addProcessComment((Transformation)uwc, CodegenRequest.bundle.getString("CodegenRequest.PostProcess.msg.txt"));
        }
        else {
            nameDesc = true;
        }
        return this.genUWC(uwcText, nameDesc, true);
    }
    
    /**
     * Wraps the text's generated code in start and end markers. When resetRC is true it then
     * records &syserr, without checking the current code, and &sqlrc, with checking.
     */
    public CodegenRequest genUWC(final Text text, final boolean nameDesc, final boolean resetRC) throws MdException {
        if (text == null) {
            throw new CodegenException(CodegenRequest.bundle.getString("PROCESS.NoSourceCode.msg.txt"));
        }
        final CodeGenInterface cgObj = CodeGenUtil.getCodeGenClass(text);
        this.addUWCStartComment();
        if (nameDesc) {
            final String desc = text.getDesc();
            if (desc.length() > 0) {
                this.addCommentLine(text.getName() + ": " + desc);
            }
        }
        cgObj.codeGen(this);
        this.addUWCEndComment();
        this.addSourceCode("\n");
        if (resetRC) {
            this.genRCSetCall("&syserr", false);
            this.genRCSetCall("&sqlrc");
        }
        return this;
    }
    
    /**
     * Static, so it can be used without a request. It builds a comment and a data step that aborts
     * with the given return code.
     */
    public static String makeAbortJobCode(final String returnCode) {
        final StringBuffer sb = new StringBuffer();
        sb.append("/* ").append(CodegenRequest.bundle.messageString("CodegenRequest.AbortJob.comment.txt", returnCode)).append(" */ \n").append("data _null_; \n").append("   ").append("abort return ").append(returnCode).append("; \n").append("run; \n\n");
        return sb.toString();
    }
    
    public CodegenRequest genAbortJob(final String returnCode) {
        this.addSourceCode(makeAbortJobCode(returnCode));
        return this;
    }
    
    /**
     * Skipped only when JobStatus equals "N" exactly. An unset key reads as "" and still
     * generates. Otherwise it stores the row count before loading and sets etls_table and etls_lib
     * with escaped values.
     */
    public CodegenRequest genJobStatusUpdateBefore(final PhysicalTable table) throws MdException {
        if (this.getGlobalData("JobStatus").equals("N")) {
            return this;
        }
        final PhysicalTableCG tableCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(table);
        final String dataLocation = tableCG.getDataLocation(this);
        final String schema = tableCG.getLibrary(this).getName();
        final String escapeSchema = this.getEscapedMacroValue(schema);
        this.addCommentLine(CodegenRequest.bundle.getString("CodegenRequest.JobStatus.txt"));
        final Loader ld = new Loader(this, table);
        ld.getDBMSSTORE().genGetNumRows(this, dataLocation, "etls_recordsBefore");
        this.addSourceCode("%let etls_table = %nrquote(").addSourceCode(this.getEscapedMacroValue(table.getName())).addSourceCode(");\n");
        this.addSourceCode("%let etls_lib   = %nrquote(").addSourceCode(escapeSchema).addSourceCode(");\n\n");
        return this;
    }
    
    /**
     * Same guard as the before case; stores the row count after loading in etls_recordsAfter.
     */
    public CodegenRequest genJobStatusUpdateAfter(final PhysicalTable table) throws MdException {
        if (this.getGlobalData("JobStatus").equals("N")) {
            return this;
        }
        final PhysicalTableCG tableCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(table);
        final String dataLocation = tableCG.getDataLocation(this);
        this.addCommentLine(CodegenRequest.bundle.getString("CodegenRequest.JobStatus.txt"));
        final Loader ld = new Loader(this, table);
        ld.getDBMSSTORE().genGetNumRows(this, dataLocation, "etls_recordsAfter");
        return this;
    }
    
    public String getEscapedMacroValue(final String table) {
        return this.m_SASCodeGen.escapeMacroValue(table);
    }
    
    public boolean wasCancelRequested() {
        return this.m_cancelCodegen;
    }
    
    /**
     * Only sets the flag. Generation stops only where generators check wasCancelRequested.
     */
    public void cancelCodeGen() {
        this.m_cancelCodegen = true;
    }
    
    /**
     * Returns the cached object when one exists for the FQID. Otherwise it creates one by class
     * name: Dimension uses the W-prefixed class in the metadata package, and other names use
     * impl.<name>Impl, so Column becomes com.ralnoro.metadata.impl.ColumnImpl. Any failure to
     * create the object becomes a CodegenException.
     */
    public CMetadata createMetadataObject(final String name, final String className, final String fqid) {
        CMetadata metaObject = null;
        final HashMap objList = this.m_ObjectList;
        final CMetadata cachedObject = (CMetadata)objList.get(fqid);
        if (cachedObject != null && cachedObject.getFQID().equals(fqid)) {
            return cachedObject;
        }
        try {
            if (className.equals("Dimension")) {
                metaObject = (CMetadata)Class.forName("com.ralnoro.metadata.W" + className).newInstance();
            }
            else {
                metaObject = (CMetadata)Class.forName("com.ralnoro.metadata.impl." + className + "Impl").newInstance();
            }
        }
        catch (Exception exe) {
            System.out.println(exe);
            exe.printStackTrace();
            throw new CodegenException(CodegenRequest.bundle.getString("CodegenRequest.MetadataError.msg.txt"));
        }
        if (metaObject != null) {
            metaObject.setName(name);
            metaObject.setFQID(fqid);
            metaObject.setCMetadataType(className);
            // Cached, so later references to the same FQID in this run reuse this instance until
            // the caches are cleared.
            objList.put(fqid, metaObject);
        }
        return metaObject;
    }
    
    // Builds a GetMetadata request for the object and fills it and its associations from the reply.
    public void getMetadataAll(final CMetadata aMetadata, final Vector associationNames, final Vector vtTmplNames, final Vector vtTmplstrs, final Vector[] intermediateValues, final int ulFlags) {
        String strXml = null;
        NodeList listNodesObjsComplex = null;
        final StringHolder strhldrXmlResult = new StringHolder();
        int nTemplates = 0;
        int nNameCnt = 0;
        try {
            // Null association or template lists are treated as empty; the template string list,
            // however, must not be null.
            if (associationNames != null) {
                nNameCnt = associationNames.size();
            }
            if (vtTmplNames != null) {
                nTemplates = vtTmplNames.size();
            }
            final StringBuffer sb = new StringBuffer();
            final String rootTypeName = aMetadata.getCMetadataType();
            // For example, type Job, FQID X and association Notes give <Job ID="X" Notes="" >
            // …</Job>.
            sb.append("<" + rootTypeName + " ID=\"" + aMetadata.getFQID() + "\" ");
            for (int i = 0; i < nNameCnt; ++i) {
                sb.append(associationNames.elementAt(i) + "=\"\" ");
            }
            sb.append(">");
            if (nTemplates > 0) {
                for (int j = 0; j < nTemplates; ++j) {
                    sb.append("<" + vtTmplNames.elementAt(j) + "/>");
                    // One collection slot is created per template name, in the caller's
                    // intermediateValues array.
                    intermediateValues[j] = new Vector(1);
                }
            }
            sb.append("</" + rootTypeName + ">");
            strXml = sb.toString();
            // nTemplates is reused here to count the template strings, which are sent wrapped in a
            // TEMPLATES element.
            nTemplates = vtTmplstrs.size();
            String strTemplateTree = "";
            if (nTemplates > 0) {
                final StringBuffer templates = new StringBuffer();
                templates.append("<TEMPLATES>");
                for (int k = 0; k < nTemplates; ++k) {
                    templates.append(vtTmplstrs.elementAt(k));
                }
                templates.append("</TEMPLATES>");
                strTemplateTree = templates.toString();
            }
            final MetadataWorkspace ws = MetadataWorkspace.getWorkspace();
            try {
                // The reply XML is returned through strhldrXmlResult.value. Any failure in the
                // call becomes a CodegenException.
                ws.getCMRHandle().GetMetadata(strXml, strhldrXmlResult, "SAS", ulFlags, strTemplateTree);
            }
            catch (Exception exe) {
                System.out.println(exe);
                exe.printStackTrace();
                throw new CodegenException(CodegenRequest.bundle.getString("CodegenRequest.MetadataError.msg.txt"));
            }
            // The first child of the parsed reply is taken as the requested object; its attributes
            // and children populate aMetadata.
            final Node nodeObjMeta = MetadataUtil.parseXML(strhldrXmlResult.value).getFirstChild();
            final NamedNodeMap attribMap = nodeObjMeta.getAttributes();
            listNodesObjsComplex = nodeObjMeta.getChildNodes();
            this.populateObject(aMetadata, attribMap, listNodesObjsComplex, intermediateValues);
        }
        catch (MdException e) {
            Util.printStackTrace(e);
            throw new CodegenException(CodegenRequest.bundle.getString("CodegenRequest.MetadataError.msg.txt"));
        }
    }
    
    /**
     * Sets simple attributes first, then builds child collections in objCollections in element
     * order, then hands each collection to its association setter.
     */
    private void populateObject(final CMetadata meta, final NamedNodeMap attrs, final NodeList children, final Vector[] objCollections) {
        this.doSimple(meta, attrs);
        final Vector vtNamesHolderComplex = new Vector();
        this.doComplex(children, vtNamesHolderComplex, objCollections);
        this.setComplex(meta, vtNamesHolderComplex, objCollections);
    }
    
    // Sets each XML attribute through the matching set<Name>(String, int) method, found by reflection.
    private void doSimple(final CMetadata meta, final NamedNodeMap attribs) {
        // The parameter array is reused for every lookup.
        final Class[] parameterTypes = new Class[2];
        final int nlen = attribs.getLength();
        for (int j = 0; j < nlen; ++j) {
            parameterTypes[0] = String.class;
            parameterTypes[1] = Integer.TYPE;
            final String attrName = attribs.item(j).getNodeName();
            // ID is skipped because identity is already on the object.
            if (attrName.equalsIgnoreCase("ID")) {
                continue;
            }
            try {
                final String methodName = "set" + attrName;
                final Class cls = meta.getClass();
                final Method mthd = cls.getMethod(methodName, parameterTypes);
                final Object[] args = new Object[2];
                args[0] = attribs.item(j).getNodeValue();
                // Each setter receives the attribute text and the integer 2.
                args[1] = new Integer(2);
                try {
                    // Invocation failures are skipped silently; only a missing setter is logged.
                    mthd.invoke(meta, args);
                    continue;
                }
                catch (InvocationTargetException | IllegalAccessException ex) {
                    continue;
                }
            }
            catch (NoSuchMethodException ex) {
                Util.printOutputln("Cant set attribute " + attribs.item(j).getNodeName() + " on object instance of " + meta.getClass().getName());
            }
        }
    }
    
    /**
     * Each child element is an association. Its name goes into vtNamesHolderComplex at the same
     * index as its collection in objCollections, so the array needs a slot per child element. Each
     * grandchild becomes a cached object that is filled recursively from its own attributes and
     * children.
     */
    private void doComplex(final NodeList children, final Vector vtNamesHolderComplex, final Vector[] objCollections) {
        int i = 0;
        final int nlenComplexChildren = children.getLength();
        for (int a = 0; a < nlenComplexChildren; ++a) {
            final NodeList listSubChildrenComplex = children.item(a).getChildNodes();
            final int nlenSubChildrenComplex = listSubChildrenComplex.getLength();
            ++i;
            objCollections[i - 1] = new Vector(nlenSubChildrenComplex);
            vtNamesHolderComplex.add(children.item(a).getNodeName());
            for (int b = 0; b < nlenSubChildrenComplex; ++b) {
                final NamedNodeMap attribMapComplex = listSubChildrenComplex.item(b).getAttributes();
                final String currentChildType = listSubChildrenComplex.item(b).getNodeName();
                String currentChildName;
                String currentChildId;
                try {
                    // When Name is missing the Id stands in as the object name. The Id attribute
                    // is read in both paths.
                    currentChildName = attribMapComplex.getNamedItem("Name").getNodeValue();
                    currentChildId = attribMapComplex.getNamedItem("Id").getNodeValue();
                }
                catch (Exception e) {
                    currentChildName = null;
                    currentChildId = attribMapComplex.getNamedItem("Id").getNodeValue();
                }
                final String objectName = (currentChildName != null) ? currentChildName : currentChildId;
                final CMetadata child = this.createMetadataObject(objectName, currentChildType, currentChildId);
                objCollections[i - 1].add(child);
                final int nlensubchild = listSubChildrenComplex.item(b).getChildNodes().getLength();
                // Nested objects get an array sized to their own child count, so recursion never
                // writes past its slots.
                final Vector[] valuesHolder = new Vector[nlensubchild];
                this.populateObject(child, attribMapComplex, listSubChildrenComplex.item(b).getChildNodes(), valuesHolder);
            }
        }
    }
    
    /**
     * Passes each collected association to set<Name>, adding "s" unless the name already ends in
     * s, so Note maps to setNotes and Columns to setColumns. The list's state is set to 1 only
     * after the setter succeeds.
     */
    private void setComplex(final CMetadata meta, final Vector vtNamesHolderComplex, final Vector[] objCollections) {
        final Class[] parameterTypes = new Class[1];
        for (int c = 0; c < vtNamesHolderComplex.size(); ++c) {
            parameterTypes[0] = AssociationList.class;
            final String propName = vtNamesHolderComplex.elementAt(c).toString();
            final AssociationList al = new AssociationList(propName, objCollections[c]);
            try {
                String methodName = "set" + propName;
                if (!methodName.endsWith("s")) {
                    methodName += "s";
                }
                final Class cls = meta.getClass();
                final Method mthd = cls.getMethod(methodName, parameterTypes);
                final Object[] args = new Object[1];
                args[0] = al;
                try {
                    mthd.invoke(meta, args);
                    al.setState(1);
                }
                catch (InvocationTargetException | IllegalAccessException ex) {}
            }
            catch (NoSuchMethodException ex) {
                Util.printOutputln("Cant set association " + propName + " on object instance of " + meta.getClass().getName());
            }
        }
    }
    
    /**
     * Removes only the first host whose FQID matches.
     */
    public void removeServer(final DeployedComponent host) {
        for (int i = 0; i < this.m_hostList.size(); ++i) {
            if (((CMetadata)this.m_hostList.get(i)).getFQID().equals(host.getFQID())) {
                this.m_hostList.remove(i);
                return;
            }
        }
    }
    
    public void addSingleLineComment(final String addToCode) {
        this.addCommentLine(addToCode);
    }
    
    /**
     * Style 1 becomes a one-line section comment titled "title: text". Style 0 uses a star divider
     * and any other value an exclamation divider. Newlines in the text are followed by a
     * continuation prefix so the description stays in the comment column.
     */
    public CodegenRequest addComment(final String text, final String title, final int commentStyle) {
        if (commentStyle == 1) {
            this.addSectionComment(new StringBuffer().append(title).append(": ").append(text).toString());
            return this;
        }
        String indentedText = text.replaceAll("\n", "\n *              ");
        String divider;
        if (commentStyle == 0) {
            divider = "******************************************************************";
        }
        else if (commentStyle == 1) {
            divider = "------------------------------------------------------------------";
        }
        else {
            divider = "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!";
        }
        this.addSourceCode("/*").addSourceCode(divider).addSourceCode(" \n").addSourceCode(" * ").addSourceCode(CodegenRequest.bundle.getString("CodegenRequest.Name.msg.txt")).addSourceCode(" ").addSourceCode(title).addSourceCode(" \n").addSourceCode(" * ").addSourceCode(CodegenRequest.bundle.getString("CodegenRequest.Description.msg.txt")).addSourceCode(" ").addSourceCode(indentedText).addSourceCode(" \n").addSourceCode(" * ").addSourceCode(CodegenRequest.bundle.getString("CodegenRequest.Generated.msg.txt")).addSourceCode(" ").addSourceCode(Calendar.getInstance().getTime().toString()).addSourceCode(" \n").addSourceCode(" *").addSourceCode(divider).addSourceCode("*/ \n");
        return this;
    }
    
    /**
     * Like addSourceCode with indentation, but it never adds the m_JCLCode leading space and
     * returns nothing.
     */
    public void addSource(final String text) {
        if (text != null) {
            String tmpText = this.m_indentString.length() > 0 ? text.replaceAll("\n", "\n" + this.m_indentString) : text;
            this.m_GeneratedSource.append(tmpText);
        }
    }
    
    public void addSource(final StringBuffer buffer) {
        if (buffer != null) {
            this.addSource(buffer.toString());
        }
    }
    
    /**
     * Same output as addCommentLine, without chaining.
     */
    public void addComment(final String text) {
        this.addSourceCode(this.m_SASCodeGen.makeComment(text));
    }
    
    /**
     * Runs doTheCodegen on its own thread for asynchronous requests. doTheCodegen posts completion
     * itself, so the caller waits through waitForCompletion.
     */
    static class CodegenWaitThread extends Thread
    {
        protected CodegenRequest m_CodegenRequest;
        
        protected CodegenWaitThread(final CodegenRequest crequest) {
            this.m_CodegenRequest = crequest;
        }
        
        @Override
        public void run() {
            try {
                this.m_CodegenRequest.doTheCodegen();
            }
            catch (Exception ex) {
                System.err.println("Error returned from doCodegen: " + ex.getMessage());
            }
        }
    }
}
