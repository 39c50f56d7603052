/*
 * Builds SAS code text for the actions attached to code-condition events in job metadata.
 * getActionsPropertySet picks an event's "True Actions" or "False Actions" property set, and
 * getDefaultActions reads the default action definitions from the "Actions" group in the default
 * repository. getActionPropertyName uses those definitions to fill in a property name that an
 * action's child property lacks. getActionMacroCall joins an action's child properties into a
 * keyword parameter list, then, depending on the action's default value, wraps it in a macro
 * definition and call, emits it raw, builds a %sendEvnt call, or produces abort code. Repository
 * handles come from Workspace.getWorkspace().
 */
package com.ralnoro.codegen;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.Group;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.ServiceComponent;
import com.ralnoro.metadata.SoftwareComponent;
import com.ralnoro.metadata.TCPIPConnection;
import com.ralnoro.metadata.Transformation;
import com.ralnoro.metadata.Tree;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.Workspace;

import java.util.List;

public class CodeConditionOptionsUtil {
	
    /**
     * Supplies the localized error messages thrown as CodegenException and the column labels and
     * status words written into the job-status SAS code.
     */
    private static CodegenResource bundle = new CodegenResource(CodeConditionOptionsUtil.class);

    /**
     * Names, default values and property roles compared with metadata through String.equals, so
     * matching is exact and case-sensitive.
     */
    private final static String TRUE_ACTIONS = "True Actions";
    private final static String FALSE_ACTIONS = "False Actions";
    private final static String ACTIONS = "Actions";
    private final static String ACTION_EVENT = "Event";
    private final static String LIBREF = "Libref";
    private final static String EMAIL_ADDRESS = "Email Address";
    private final static String PATH_AND_FILE = "Path and File Name";
    private final static String DATASET_NAME = "Dataset Name";
    private final static String RETURN_CODE = "Return Code";
    private final static String TABLE_NAME = "Table Name (libref.table)";
    private final static String CUSTOM_CODE = "Custom Code";
    private final static String CUSTOM = "Custom";
    private final static String EMAIL = "Email";
    private final static String TEXTFILE = "Textfile";
    private final static String DATASET = "Dataset";
    private final static String JOB_STATUS = "JobStatus";
    private final static String SERVICE_COMPONENT = "ServiceComponent";
    private final static String LISTENER_TYPE = "ListenerType";
    private final static String SOFTWARE_COMPONENT = "SoftwareComponent";
    
    /**
     * Public action default value that selects the abort branch of getActionMacroCall.
     */
    public static final String ABORT = "Abort";
    /**
     * Public code-condition identifiers; the numbering skips Condition7.
     */
    public static final String CC_RC_SUCCESS = "Condition1";
    public static final String CC_RC_WARNING = "Condition2";
    public static final String CC_RC_ERROR = "Condition3";
    public static final String CC_DATA_MODIFIED = "Condition4";
    public static final String CC_TABLE_CREATED = "Condition5";
    public static final String CC_TABLE_DROPPED = "Condition6";
    public static final String CC_TABLE_TRUNCATED = "Condition8";
    public static final String CC_NOT_EXIST = "Condition9";
    public static final String CC_NO_METADATA_MATCH = "Condition10";
    public static final String CC_DATA_EXCEPTION = "Condition11";
    public static final String CC_JOB_STATUS = "Condition12";
    public static final String CC_PROCESS_STATS = "Condition13";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private CodeConditionOptionsUtil() {}
	
	/**
	 * Scans the event's property sets in order and returns the first one named "True Actions" when
	 * trueActions is true, or "False Actions" when it is false; returns null when no set matches.
	 */
	public static PropertySet getActionsPropertySet (Event et, boolean trueActions)
		throws MdException  {
		PropertySet ps;
		AssociationList as = et.getPropertySets();
		int size = as.size();
		String name;
		for(int i=0; i<size; i++)  {
			ps = (PropertySet)as.get(i);
			name = ps.getName();
			// The first set with a matching name wins, so any later duplicate is ignored.
			if (trueActions && name.equals(TRUE_ACTIONS))
				return ps;
			else if (!trueActions && name.equals(FALSE_ACTIONS))
				return ps;
		}		
		return null;
	}
	
	/**
	 * getActionMacroCall calls this as (action, child), so the first parameter is matched against
	 * the default action entries by name and the second against that entry's child properties by
	 * name; the matched child's property name is returned. The result is null when there is no
	 * "Actions" group, no entry or child matches, or the match has no property name.
	 */
	public static String getActionPropertyName (Property event, Property action)
		throws MdException  {		
		String propertyName = null;
		List al = null;
		al = getDefaultActions(event);

		int i = 0;
		// A null defaults list is treated as empty, so the method returns null instead of failing.
		int alsize = al == null ? 0 : al.size();

		for (i=0; i < alsize ; i++) {
			Property ps = (Property)al.get(i);
			if (ps.getName().equals(event.getName())) {			
			    int j = 0;
			    List l= ps.getProperties();
			    int size = l.size();
			    for (j = 0; j < size ; j++)  {
				Property p = (Property)l.get(j);
				if (p.getName().equals(action.getName()))  {
				    propertyName = p.getPropertyName();
				    break;
				}
			    } 
                            // Stops at the first entry that yields a non-null name; if a matching
                            // child has a null property name, later entries with the same name are
                            // still searched.
                            if (propertyName != null) {
                                break;
                            }
			}
		}
	
		return propertyName;
	}
        
        /**
         * Queries the default repository with an XMLSELECT filter for Group objects named
         * "Actions" and returns the property list of such a group, or null when the query finds
         * none.
         */
        public static List getDefaultActions (Property modifiedEvent)
                throws MdException {
            List al = null;
	    	CMetadata rp = Workspace.getWorkspace().getDefaultRepository();
				
		// Select the "Actions" group with its members and properties
		StringBuffer sb = new StringBuffer();
		sb.append("<XMLSELECT Search=\"");
		sb.append("Group[@Name='Actions']");
		sb.append("\"/>");

		// The TEMPLATES element limits each returned Group to its Id, Name, Desc, Members and
		// Properties.
		sb.append("<TEMPLATES><Group Id=\"\" Name=\"\" Desc=\"\"><Members/>");
		sb.append("<Properties/></Group></TEMPLATES>");
		MdObjectStore mdo = modifiedEvent.getObjectStore(); 

		
		List ril = MetadataUtil.getMetadataObjectsSubset (mdo,
										  		rp.getFQID(),
										  		"Group",
									      		24972,
									      		sb.toString());
		int i = 0;
		// The loop has no break, so if several groups named "Actions" come back, the last one's
		// properties are returned.
		for (; i < ril.size(); i++)  {
	    	Group r = (Group)ril.get(i);
	    	if (r.getName().equals("Actions"))  {
		    	al = r.getProperties();
	    	}
		}
                                                                                    
		return al;
  	}
	
	/**
	 * Calls the full overload with no table and an empty schema, so an Event action gets empty
	 * props and vals.
	 */
	public static String getActionMacroCall (Property action)
		throws MdException  {
            return getActionMacroCall(action, null, "");
        }
        
	/**
	 * Resolves the action's repository name, builds a parameter list from the action's child
	 * properties, then chooses the output from the action's default value: Email, Textfile,
	 * Dataset and JobStatus give a macro definition followed by its call, Custom gives the raw
	 * parameters, Event gives a %sendEvnt call, Abort gives abort-job code, and anything else
	 * gives an empty string.
	 */
	public static String getActionMacroCall (Property action,
                DataTable dataTable, String schemaName)
		throws MdException  {
		List al = null;
		IOMI cmrHandle = Workspace.getWorkspace().getCMRHandle();
		Repository[] repos = null;
                try {
		    // Any failure listing repositories is rethrown wrapped in MdException.
		    repos = Repository.getRepositories(cmrHandle);
                } catch (Exception e) {
                    throw new MdException(e);
                }

		// The first repository whose FQID contains this ID as a substring supplies the name used
		// in Event vals; the name stays empty when none matches.
		String repos_id = action.getRepositoryID();
		String r_name = "";
		
		int i = 0;
		for (; i<repos.length; i++)  {
			Repository r = repos[i];
	    	if (r.getFQID().indexOf(repos_id) > -1)  {
				r_name = r.getName().trim(); // need to trim it!
				break;
	    	}
		}		

		StringBuffer parms = new StringBuffer();
		// Retrieve the default properties for the action		
		AssociationList ol = action.getProperties();

	    // don't need to look into children props if the action is Event
		if (!action.getDefaultValue().equals (ACTION_EVENT))  {
			// Keyword prefixes written in front of each %str() value in the parameter list.
			String libref = "libref = ";
			String address = "address = ";
			String filename = "filename = ";
			String dataset = "dataset = ";
			String returncode = "returnCode = ";
			i = 0;
			for (; i < ol.size(); i++)  {
				Property p = (Property)ol.get(i);
				String pName = p.getPropertyName();
		                // A blank property name is looked up in the default action definitions; if
		                // it still cannot be resolved, generation stops with a CodegenException
		                // naming the property and the action.
		                if ((pName == null) || (pName.length()==0)) {
		                    pName = getActionPropertyName(action, p);
		                    if (pName == null)
		                        throw new CodegenException(bundle.messageString("CodeConditionOptionsUtil.NoPropertyName.msg.txt", p.getName(), action.getName()));
		                }
				// Together with the ", \n" added after every property except the last, this gives
				// text such as "libref = %str(x), \n    dataset = %str(y)".
				if (parms.length() > 0)
		    		parms.append("    ");
				SASCodeGeneration sgc = new SASCodeGeneration();
				// The value is escaped for macro use and wrapped in %str(), so commas or
				// semicolons inside it do not split or end the macro call's arguments.
				String d = "%str(" + sgc.escapeMacroValue(p.getDefaultValue()) + ")";
				
				// Maps known property names to macro keywords: Libref to libref, Email Address to
				// address, Path and File Name and Table Name both to filename, Dataset Name to
				// dataset, Return Code to returnCode. Custom code is inserted as is, and any other
				// name becomes its own keyword.
				if (pName.equals(LIBREF))
		    		parms.append(libref).append(d);
				else  {
		    		// An Email Address property whose name equals its description skips the
		    		// address keyword and falls through to the generic branch, giving "Email
		    		// Address = %str(...)".
		    		if (pName.equals(EMAIL_ADDRESS) && !(p.getName().equals(p.getDesc())))
		        		parms.append(address).append(d);
		    		else  {
		        		if (pName.equals(PATH_AND_FILE))
		            		parms.append(filename).append(d);
		        		else  {
		            		if (pName.equals(DATASET_NAME))
		                		parms.append(dataset).append(d);
		            		else  {
		                		if (pName.equals(RETURN_CODE))
		                    		parms.append(returncode).append(d);
		                		else {
		            				if (pName.equals(TABLE_NAME))
		                    			parms.append(filename).append(d);		                			
		            				else {
							// Custom code is appended without escaping or %str(), so it reaches
							// the output as SAS code.
							if (pName.equals(CUSTOM_CODE) || pName.equals(CUSTOM))
							    parms.append(p.getDefaultValue());
							else
		            					parms.append(pName).append(" = ").append(d);
		            				}
		                		}
		            		}
		        		}
		    		}
				}
								
				// Only properties before the last get a trailing separator; an action with no
				// child properties leaves parms empty.
				if (i != ol.size() - 1)
		    		parms.append(", \n");
			}
		}
		
		String MacroName = null;
		StringBuffer sb = new StringBuffer();
		String sendDataComment = "";
                String eventserver = null;
		if (action.getDefaultValue().equals (EMAIL))  {
           	// The generated macro writes a timestamped message to an email fileref, so the
           	// parameter list is expected to supply address and message.
           	MacroName = "%macro etls_sendEmail(address=, message=); \n\n";
    		String tab1 = "   ";			
    		String tab2 = new StringBuffer().append(tab1).append(tab1).toString();
    		sb.append(MacroName)
    			.append(tab1).append("filename sendMail email \"&address\" subject='ETL Process Status'; \n\n")
    			.append(tab1).append("data _null_; \n")
    			.append(tab2).append("file sendMail; \n")
    			.append(tab2).append("dttm = put(datetime(),datetime.); \n")
    			.append(tab2).append("put dttm \"&message.\"; \n")
    			.append(tab1).append("run; \n\n")    			
    			.append("%mend etls_sendEmail; \n")
    			.append("%etls_sendEmail \n")
    			.append("   (").append(parms).append("); \n\n");
		}
		else  {
			if (action.getDefaultValue().equals (TEXTFILE))  {
	           	// The file path is the directory and filename macro values joined with no
	           	// separator added between them.
	           	MacroName = "%macro etls_sendFile(directory=, filename=, message=); \n\n";
	    		String tab1 = "   ";			
	    		String tab2 = new StringBuffer().append(tab1).append(tab1).toString();
	    		sb.append(MacroName)
	    			.append(tab1).append("filename sendfile \"&directory.&filename\"; \n\n")
					.append(tab1).append("data _null_; \n")
	    			.append(tab2).append("file sendFile; \n")
					.append(tab2).append("dttm = put(datetime(),datetime.); \n")
					.append(tab2).append("put dttm \"&message.\"; \n")
					.append(tab1).append("run; \n\n")    			
					.append("%mend etls_sendFile; \n")
					.append("%etls_sendFile \n")
					.append("   (").append(parms).append("); \n\n");
			}
			else  {
				if (action.getDefaultValue().equals(DATASET))  {
		        	// The generated macro builds a one-row WORK table holding the message and
		        	// current time, appends it to &libref..&dataset. with FORCE, then deletes the
		        	// temporary table.
		        	MacroName = "%macro etls_sendData(libref=, dataset=, message=); \n\n";
		    		String tab1 = "   ";			
		    		String tab2 = new StringBuffer().append(tab1).append(tab1).toString();
		    		sb.append(MacroName)
		    			.append(tab1).append("data work.etls_tempData; \n")
		    			.append(tab2).append("length message $80; \n")
		    			.append(tab2).append("message = \"&message.\"; \n")
		    			.append(tab2).append("datetime = put(datetime(),datetime.); \n")
		    			.append(tab1).append("run; \n\n")
		    			.append(tab1).append("proc append base=&libref..&dataset. data=work.etls_tempData force;")
		    			.append(tab1).append("run; \n\n")
		    			.append(tab1).append("proc datasets lib = work nolist; \n")					
		    			.append(tab2).append("delete etls_tempData; \n")
		    			.append(tab1).append("quit;\n\n")
		    			.append("%mend etls_sendData; \n")
		    			.append("%etls_sendData \n")
		    			.append("   (").append(parms).append("); \n\n");
				}
				else  {
					// A Custom action's output is only the parameter list, which for custom code
					// properties is the raw code itself.
					if (action.getDefaultValue().equals(CUSTOM))  {						
						sb.append(parms).append("\n");
					}
					else  {
						if (action.getDefaultValue().equals(JOB_STATUS))  {
				        	// The generated macro builds one job-status row from the macro
				        	// variables etls_recordsBefore, etls_recordsAfter, etls_table,
				        	// etls_lib, etls_jobName, job_rc, etls_startTime and etls_endTime,
				        	// which must exist when the code runs, and appends it to
				        	// &libref..&dataset.
				        	MacroName = "%macro etls_sendJobStatus(libref=, dataset=, metauser=); \n\n";
				    		String tab1 = "   ";			
				    		String tab2 = new StringBuffer().append(tab1).append(tab1).toString();
				    		// jobstat comes from job_rc: 0 gives the success text, 4 the warning
				    		// text, above 4 the error text; values 1 to 3 or below 0 match no
				    		// branch and leave jobstat blank.
				    		sb.append(MacroName)
				    			.append(tab1).append("data work.etls_tempData; \n\n")
				    			.append(tab2).append("attrib user length = $32 \n")									
				    			.append(tab2).append("            label = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.UserID.label.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("attrib rbefore length = 8 \n")									
				    			.append(tab2).append("               label = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.RBefore.label.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("attrib rafter length = 8 \n")									
				    			.append(tab2).append("            label = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.RAfter.label.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("attrib table length = $32 \n")									
				    			.append(tab2).append("             label = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.TableName.label.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("attrib lib length = $32 \n")									
				    			.append(tab2).append("           label = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.Library.label.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("attrib jobname length = $80 \n")									
				    			.append(tab2).append("               label = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.JobName.label.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("attrib jobstat length = $80 \n")									
				    			.append(tab2).append("            label = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.JobStatus.label.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("attrib job_rc length = 8 \n")									
				    			.append(tab2).append("              label = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.JobReturnCode.label.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("attrib sttime length = 8 format = datetime18. \n")									
				    			.append(tab2).append("              label = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.JobStartTime.label.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("attrib endtime length = 8 format = datetime18. \n")									
				    			.append(tab2).append("               label = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.JobEndTime.label.txt"))
				    				.append("\"; \n\n")
				    			.append(tab2).append("user = \"&sysuserid\"; \n")
				    			.append(tab2).append("rbefore = &etls_recordsBefore; \n")
				    			.append(tab2).append("rafter = &etls_recordsAfter; \n")
				    			.append(tab2).append("table = \"&etls_table\"; \n")
				    			.append(tab2).append("lib = \"&etls_lib\"; \n")
				    			.append(tab2).append("jobname = \"&etls_jobName\"; \n")
				    			.append(tab2).append("job_rc = &job_rc; \n\n")
				    			.append(tab2).append("if job_rc = 0 then \n")
				    			.append(tab2).append(tab1).append("jobstat = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.Successful.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("else if job_rc = 4 then \n")
				    			.append(tab2).append(tab1).append("jobstat = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.Warning.txt"))
				    				.append("\"; \n")
				    			.append(tab2).append("else if job_rc > 4 then \n")
				    			.append(tab2).append(tab1).append("jobstat = \"")
				    				.append(bundle.getString("CodeConditionOptionsUtil.JobStatus.Error.txt"))
				    				.append("\"; \n\n")									
				    			.append(tab2).append("sttime = \"&etls_startTime\"dt; \n")									
				    			.append(tab2).append("endtime = \"&etls_endTime\"dt; \n\n")									
				    			.append(tab1).append("run; \n\n")
				    			.append(tab1).append("proc append base=&libref..&dataset data=work.etls_tempData force; \n")
				    			.append(tab1).append("run; \n\n")
				    			.append(tab1).append("proc datasets lib = work nolist; \n")					
				    			.append(tab2).append("delete etls_tempData; \n")
				    			.append(tab1).append("quit;\n\n")
				    			.append("%mend etls_sendJobStatus; \n")
				    			.append("%etls_sendJobStatus \n")
				    			.append("   (").append(parms).append("); \n\n");
						}
						else {
				    		// Reads the child properties by role: ListenerType gives listenerType,
				    		// SoftwareComponent triggers a repository lookup, ServiceComponent
				    		// gives sc_name, and Event appends its default value to sb as the
				    		// first %sendEvnt argument.
				    		if (action.getDefaultValue().equals (ACTION_EVENT))  {
        			    		SoftwareComponent sc = null;
                                                String sc_name = "";
                                                String listenerType = "";
                                                int j = 0;
                                    			for (; j < ol.size(); j++)  {
                                                    Property p = (Property)ol.get(j);
                                                    if (p.getPropertyRole().equals(LISTENER_TYPE)) {
                                                        listenerType = p.getName();
                                                    } else if (p.getPropertyRole().equals(SOFTWARE_COMPONENT)) {

                                                    
                                    			    List sl = null;
                                    			    CMetadata softwareComponentRepository = Workspace.getWorkspace().getDefaultRepository();
                                    			    StringBuffer softwareComponentsFilter = new StringBuffer();
                                    			    softwareComponentsFilter.append("<XMLSELECT Search")
                                    			                            .append("=\"SoftwareComponent[@Name=")
                                    			                            .append(" '").append(p.getName()).append("']\"")
                                    			                            .append("/>");
                                    			    softwareComponentsFilter.append("<TEMPLATES>");
                                    			    softwareComponentsFilter.append("<SoftwareComponent Id=\"\" Name=\"\" Desc=\"\">")
                                    			                            .append("<SoftwareTrees/>")
                                    			                            .append("</SoftwareComponent>");
                                    			    softwareComponentsFilter.append("</TEMPLATES>");
                                    			    MdObjectStore mdo = action.getObjectStore(); 
                                    			    // The object store is switched to fetch from the
                                    			    // server for this query and switched back to its
                                    			    // saved setting afterwards.
                                    			    boolean savedGoToServer = mdo.getIsGoToServerForMetadata();
                                    			    mdo.setIsGotToServerForMetadata(true);
                                    			    sl = MetadataUtil.getMetadataObjectsSubset(mdo,
                                    			                                         softwareComponentRepository.getFQID(),
                    																			 "SoftwareComponent",
                    																			 8588,
                    																			 softwareComponentsFilter.toString());
                    	
                                    			    mdo.setIsGotToServerForMetadata(savedGoToServer);
                                        			 // The first component found is kept; a later
                                        			 // SoftwareComponent property that finds nothing
                                        			 // leaves an earlier result in place.
                                        			 if (!sl.isEmpty()) {
                                        				 sc = (SoftwareComponent)sl.get(0);
                                        			 }
                                                    }
	
                                    			    if (p.getPropertyRole().equals(SERVICE_COMPONENT)) {
                                    			        sc_name = p.getName();
                                    			    } else if (p.getPropertyRole().equals(ACTION_EVENT)) {
                                    			        sb.append(p.getDefaultValue());
                                    			    }
                                    			}
                                    			ServiceComponent serviceComponent = null;
                    			    		// Searches every software tree's members for a
                    			    		// ServiceComponent named sc_name; the break leaves
                    			    		// only the inner loop, so later trees are still
                    			    		// scanned and a match there replaces an earlier one.
                    			    		if (sc != null)  {
                    			    			List tl = sc.getSoftwareTrees();
                    		        	        int k = 0;
                    			        	    for (; k<tl.size(); k++)  {
                    			    				Tree t = (Tree)tl.get(k);
                    					        	List ml = t.getMembers();
                    					        	int l = 0;
                    					        	for (; l<ml.size(); l++)  {
                    				    	    		DeployedComponent dc = (DeployedComponent)ml.get(l);
                    				    	    		if ((dc instanceof ServiceComponent) && (dc.getName().equals(sc_name)))  {
                    				    	    			serviceComponent = (ServiceComponent)dc;
                    				    	    			break;
                    				    	    		} 
                    				    		
                    				    	    	}
                    					        	
                    			    			}
                    						// Without a matching service component there is no
                    						// event server to address, so generation stops with
                    						// the NoEventBroker message.
                    						if (serviceComponent == null)  {
                    						    throw new CodegenException(bundle.getString("CodeConditionOptionsUtil.NoEventBroker.msg.txt"));
                    						}
                    						List initProcesses = serviceComponent.getInitProcesses();
                    						int eventserverport = 0;
                    						String eventserverhost = null;
                    						for (k = 0; k < initProcesses.size(); k++) {
                    						    Transformation trans = (Transformation)initProcesses.get(k);
                    						    List initTransformationSources = trans.getTransformationSources();
                    						    for (int l = 0; l < initTransformationSources.size(); l++) {
                    							PropertySet pset = (PropertySet)initTransformationSources.get(l);
                    							
                    							if (pset.getSetRole().equals(listenerType)) {
                        	                                                    // The owning object is cast to TCPIPConnection, so
                        	                                                    // any other owner type raises ClassCastException.
                        	                                                    TCPIPConnection connection = (TCPIPConnection)pset.getOwningObject();
                                                                            eventserverhost = connection.getHostName();
                                                                            eventserverport = connection.getPort();
                    							}
                    						    }
                                                        StringBuffer ebuf = new StringBuffer();
                    						    ebuf.append("%let eventserver = http://");
                    						    ebuf.append(eventserverhost).append(":");
                    						    ebuf.append(String.valueOf(eventserverport)).append(";\n");
                                                        eventserver = ebuf.toString();
                   	
                                                }
                    						// No init process or no source matching the listener
                    						// type leaves the host null, which stops generation
                    						// with the NoEventBroker message.
                    						if (eventserverhost == null)  {
                    						    throw new CodegenException(bundle.getString("CodeConditionOptionsUtil.NoEventBroker.msg.txt"));
                    						}
                                			} else  {
                                			    // Reached when no SoftwareComponent property found a
                                			    // component.
                                			    throw new CodegenException(bundle.getString("CodeConditionOptionsUtil.NoEventBroker.msg.txt"));
                                			}
                    			    		

                									// Follows the event text with the sentby,
                									// eventserver and props/vals arguments of %sendEvnt.
                									sb.append(", \n");
                    								sb.append("sentby = etlprocess, \n");
                                    				sb.append("eventserver = &eventserver");                    								
                                                    // With a table, vals joins table name, schema,
                                                    // repository name and the chgdate macro value with
                                                    // "##"; only a PhysicalTable supplies a name,
                                                    // otherwise it is empty. Example: SALES, schema
                                                    // mylib, repository REPO1 gives
                                                    // "vals=SALES##mylib##REPO1##&chgdate.##".
                                                    if (dataTable != null)  {
                    									sb.append(", \n");
                    									sb.append("props=dataset lib repos chgdate , \n");
                    									sb.append("vals=");
                    									String datasetName = "";
                    									if (dataTable instanceof PhysicalTable) {
                    	                                   	    PhysicalTable pt = (PhysicalTable)dataTable;
                    	                                   	    datasetName = pt.getSASTableName();
                    									}
                    									sb.append(datasetName).append("##");
                    									sb.append(schemaName).append("##");
                    									sb.append(r_name).append("##");
                    									sb.append("&chgdate.##");
                    									// This data step sets the chgdate macro variable to
                    									// the current datetime, so it must run before the
                    									// %sendEvnt call that references &chgdate.
                    									sendDataComment = "data _null_; \n   call symput('chgdate',trim(left(put(datetime(),datetime.))));\nrun;\n ";
                           			    			} else {
                                                        sb.append(", props= ,\n  vals=");
                                                    }
				    						// Output order is the chgdate step (empty without a
				    						// table), then the %let for eventserver, then the
				    						// %sendEvnt call.
				    						return sendDataComment + eventserver + "%sendEvnt(" + sb + "); \n";
				    		}
				    		else  {
                				// Passes everything after the first "=" in parms; "returnCode =
                				// %str(8)" gives " %str(8)". With no "=", indexOf returns -1 and
                				// the whole of parms is passed.
                				if (action.getDefaultValue().equals(ABORT))  {
				            		return CodegenRequest.makeAbortJobCode(parms.substring(
				            				parms.indexOf("=") +1));
                				} else {
				    		// Any unrecognized action default value produces no code.
				    		return "";
                				}
				    }
						}
					}
				}
			}
		}
		
		// Returns the macro definition and call, or the custom text, built in the branches above.
		return sb.toString();
	}
	
}
