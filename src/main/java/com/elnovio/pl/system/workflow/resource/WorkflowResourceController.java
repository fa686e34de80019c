package com.elnovio.pl.system.workflow.resource;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workflow.config.OutcomeNode;
import com.elnovio.pl.system.workflow.config.StartNode;
import com.elnovio.pl.system.workflow.config.WorkflowConfigFactory;
import com.elnovio.pl.system.workflow.config.WorkflowNode;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcessVerificationContext;

import gw.api.scm.ScmAdapterException;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IModule;
import gw.pl.file.FileBlock;
import gw.xml.AbstractXMLNode;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.NewNodeToOldNodeConverter;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;

/**
 * Responsible for loading workflow files in memory, reading/writing them to files, as well as creating a new
 * workflow file.
 */
public class WorkflowResourceController {

  /**
   * Eagerly built singleton reached through instance(); the private constructor keeps the
   * per-module cache to this one object.
   */
  private static final WorkflowResourceController INSTANCE = new WorkflowResourceController();
  public static final String FILE_EXT = ".xml";

  /** workflow process xml file extension **/
  private static final String WORKFLOW_PROCESS_XML_FILE_SUFFIX = FILE_EXT;

  /** workflow node organized by module name **/
  private HashMap<String, Collection<WorkflowNode>> workflowsByModule = new HashMap<String, Collection<WorkflowNode>>();
  private static Logger logger = PLLoggerCategory.SERVER_WORKFLOW_RESOURCECONTROLLER;

  public static WorkflowResourceController instance() {
    return INSTANCE;
  }

  private WorkflowResourceController() {
  }

  /**
   * Creates a new workflow process node for the given subtype. If a workflow of that subtype exists, the
   * latest version is copied with its version incremented; otherwise a skeleton process with an 'Outcome'
   * step is generated.
   *
   * @return returns a new workflow process node with its source file set
   */
  public WorkflowNode createWorkflowNode(String workflowSubtype, String module) {
    // Empties the cache for every module so the latest version is read from disk again, counting
    // files saved since the last load; a stale cache could give out a version number already
    // taken.
    clearWorkflowsByModule();                  // clear map
    WorkflowNode workflowProcess = getLatestWorkflow(workflowSubtype, module);

    if (workflowProcess == null) {
      workflowProcess = createEmptyWorkflowProcess(workflowSubtype);
    } else {
      workflowProcess = (WorkflowNode) workflowProcess.clone();
      // Only the copy's version changes, so the cached original keeps its own. If the highest
      // version found is 3, the new node gets 4.
      workflowProcess.setVersion(workflowProcess.getVersion() + 1);
    }

    // getFile appends FILE_EXT, so the file becomes "<subtype>.<version string>.xml" in the
    // module's directory.
    String fileName = workflowProcess.getSubType() + "." + workflowProcess.getVersionString();
    File workflowFile = getFile(fileName, module);

    workflowProcess.setSourceFile(workflowFile);
    return workflowProcess;
  }

  /**
   * Saves the workflow process to its source file if that file can be written to.
   * @param workflowProcess the workflow process to save
   * @throws java.io.IOException
   */
  public void saveWorkflowProcess(WorkflowNode workflowProcess) throws IOException, ScmAdapterException {
    File sourceFile = workflowProcess.getSourceFile();
    // An unwritable existing file is skipped silently; the caller gets no exception or return
    // value saying so.
    if (canWriteToFile(sourceFile)) {
      workflowProcess.writeTo(sourceFile);
    }
  }

  /**
   * Returns the latest version of this workflow type.
   *
   * @param workflowTypeCode    the workflow subtype
   * @param module              the module name
   * @return                    the workflow with the highest version number
   */
  private WorkflowNode getLatestWorkflow(String workflowTypeCode, String module) {
    WorkflowNode latest = null;
    
    for (WorkflowNode process : this.getWorkflowsForModule(module)) {
      // Subtypes match ignoring case. On equal versions the first one found stays, because only a
      // strictly greater version replaces it.
      if (process.getAttributeValue(WorkflowNode.SUBTYPE).equalsIgnoreCase(workflowTypeCode)) {
        if (latest == null) {
          latest = process;
        } else if (process.getVersion() > latest.getVersion()) {
          latest = process;
        }
      }
    }
    return latest;
  }

  /**
   * Returns the workflow process configuration with the specified resourceId, compared ignoring case.
   *
   * @param workflowResourceId  resourceId of workflow process configuration we are looking for
   * @param module              the module name
   * @return the workflow process
   */
  public WorkflowNode getWorkflowProcessByResourceIdAndModule(String workflowResourceId, String module)
  {
    for (WorkflowNode process : this.getWorkflowsForModule(module)) {
      // The first case-insensitive match in load order is returned, so a later process whose id
      // differs only in case is never found here.
      if (process.getResourceId().equalsIgnoreCase(workflowResourceId)) {
        return process;
      }
    }
    return null;
  }

  /**
   * Returns the workflow process configuration whose source file has the specified name.
   *
   * @param fileName    workflow source file name
   * @param module      the module name
   * @return the workflow process
   */
  public WorkflowNode getWorkflowProcessByFileName(String fileName, String module)
  {
    for (WorkflowNode process : this.getWorkflowsForModule(module)) {
      // Unlike the resource id lookup, this compares the full file name, extension included, with
      // case.
      if (process.getSourceFile().getName().equals(fileName)) {
        return process;
      }
    }
    return null;
  }

  /**
   * Reads the root resource directory and populates an in-memory data structure.
   * Files that fail to parse are logged and skipped.
   *
   * @param module      the module name
   * @return a list of workflow processes
   */
  public List<WorkflowNode> loadWorkflowNodes(String module) {
    List<File> configFiles = getWorkflowProcessXMLFiles(module);
    ArrayList<WorkflowNode> nodes = new ArrayList<WorkflowNode>();
    for (File configFile : configFiles) {
      WorkflowNode process;
      // Only RuntimeException is caught, so one bad file is logged and left out instead of
      // aborting the load. Lookups for that file then return null.
      try {
        process = parseWorkflowFile(configFile);
      } catch (RuntimeException e) {
        logger.error("Failed to parse " + configFile, e);
        continue;
      }
      nodes.add(process);
    }
    return nodes;
  }

  /**
   * Parses single workflow file
   * @param configFile workflow file to parse
   * @return workflow process configuration
   */
  public WorkflowNode parseWorkflowFile(File configFile) {
    IModule module = null;
    try {
      // parse within the module that owns the file, if any
      module = TypeSystem.getExecutionEnvironment().getModule(configFile.toURI().toURL());
    } catch (MalformedURLException e) {
      // Wrapped as unchecked so the catch in loadWorkflowNodes skips this file.
      throw new RuntimeException(e);
    }
    ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory(new String[]{"com.elnovio.pl.system.workflow.config"});
    nodeFactory.setClassSuffix("Node");
    // Parsing runs inside the owning module when one is found. The finally pops that same module,
    // so the module stack is restored even when parsing throws.
    if (module != null) {
      TypeSystem.pushModule(module);
    }
    try {
      PLXMLParser<AbstractXMLNode> parser = new PLXMLParser<AbstractXMLNode>((XMLNodeFactory) nodeFactory);
      WorkflowNode process = (WorkflowNode) parser.parseFile(configFile);
      process.setSourceFile(configFile);
      return process;
    } finally {
      if (module != null) {
        TypeSystem.popModule(module);
      }
    }
  }

  public void verifyWorkflowProcess(WorkflowNode processNode, WorkflowProcessVerificationContext context) {
    WorkflowProcess process = convertWorkflowNodeToWorkflowProcess(processNode);
    process.verify(context);
  }

  public WorkflowProcess convertWorkflowNodeToWorkflowProcess(WorkflowNode processNode) {
    NewNodeToOldNodeConverter converter = new NewNodeToOldNodeConverter(
        new WorkflowConfigFactory());
    return (WorkflowProcess) converter.convertTree(processNode);
  }

  /**
   * Checks if the passed in workflow process file belongs to the module and is writable
   * @param workflowProcess the workflow process to check
   * @param module the module name
   * @return <code>true</code> if the workflow process can be edited
   */
  public boolean isEditable(WorkflowNode workflowProcess, String module) {
    return IConfigFileAccess.util.isFileInModule(workflowProcess.getSourceFile(), module) &&
        canWriteToFile(workflowProcess.getSourceFile());
  }

  /**
   * Returns list of workflow processes for the specified module, loading and caching them on first request.
   *
   * @param module              the module name
   * @return                    list of workflow process
   */
  public Collection<WorkflowNode> getWorkflowsForModule(String module) {
    // Loaded once per module and then returned as the same cached collection until
    // clearWorkflowsByModule runs. A null module is also a key here, meaning the whole project.
    Collection<WorkflowNode> workflows = workflowsByModule.get(module);
    if (workflows == null) {
      workflows = loadWorkflowNodes(module);
      workflowsByModule.put(module, workflows);
    }
    return workflows;
  }

  private void clearWorkflowsByModule() {
    workflowsByModule.clear();
  }

  /**
   * Finds all workflow process xml files in the workflow folder.
   * @param module Use null if you want to search the whole project.
   * @return list of workflow process xml files
   */
  public List<File> getWorkflowProcessXMLFiles(String module) {

    final List<File> files = new ArrayList<File>();
    FileBlock block = new FileBlock() {
      @Override
      public void run(File file) {

        // The suffix check is case-sensitive, so a file ending in ".XML" is not picked up.
        if (file.getName().endsWith(WORKFLOW_PROCESS_XML_FILE_SUFFIX)) {
          files.add(file);
        }

      }
    };

    // if module is null then search the whole project, else search only the module
    if (module == null) {
      getResourceRootDir().eachFile(block);
    } else {
      getResourceRootDir().eachFileForModule(block, module);
    }

    return files;
  }

  /**
   * Returns the root directory to load workflow process resource files.
   */
  public VirtualDirectory getResourceRootDir() {
    return PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir();
  }

  /**
   * Returns workflow file to set to source file of the workflow process node.
   * @return workflow file for new workflow process node
   */
  private File getFile(String fileName, String module) {
    File dir = getResourceRootDir().getDirForModule(module);

    // module has no directory: default it to the test module
    if (dir == null) {
      // With no directory for the module, new files fall back to the "pl-test" module's directory.
      dir = getResourceRootDir().getDirForModule("pl-test");
    }

    // Throws unless the directory already exists or could be created.
    if(!(dir.exists() || dir.mkdirs())) throw new IllegalArgumentException("Could not create directory " + dir);
    return new File(dir, fileName + FILE_EXT);
  }

  /**
   * Creates a skeleton workflow process of version 1 with a start step leading to a default outcome.
   *
   * @param workflowSubtype the workflow subtype
   * @return default workflow process
   */
  private WorkflowNode createEmptyWorkflowProcess(String workflowSubtype) {
    WorkflowNode process = new WorkflowNode();
    process.setAttributeValue(WorkflowNode.SUBTYPE, workflowSubtype);
    process.setVersion(1);

    StartNode start = new StartNode();

    OutcomeNode outcome = new OutcomeNode();
    outcome.setAttributeValue(OutcomeNode.ID, "DefaultOutcome");
    // The first step must equal the outcome's ID set just above; if only one of these strings
    // changes, the start step points at nothing.
    start.setFirstStep("DefaultOutcome");

    process.addChild(start);
    process.addChild(outcome);

    return process;
  }

  /**
   * Returns true if no workflow process file exist or if it has writable permission (not in read only mode).
   * returns false if workflow process exist and it is in read only mode.
   * @param file the work flow file
   * @return <code>true</code> if we can write to the file
   */
  static public boolean canWriteToFile(File file) {
    // Null gives false. A file that does not exist yet counts as writable, since writing will
    // create it.
    return file != null && (!file.exists() || file.canWrite());
  }
}
