/*
 * Manages each module's workflow process XML definitions on disk through the SCM adapter and
 * caches their parsed WorkflowNode trees per module. getWorkflowsForModule parses a module's
 * non-SCM .xml files on first use, while create, delete and revert clear the whole cache so the
 * next read reparses from disk. create either clones the highest version of the subtype with its
 * version bumped, or builds a one-outcome skeleton. It writes the result to a new file, reparses
 * it and announces it to resource listeners. Editing may first copy a file into the module, then
 * opens it in SCM and saves it; verification converts the node tree into a WorkflowProcess.
 */
package com.elnovio.pl.system.workflow.resource;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.resource.IResourceListener;
import com.elnovio.pl.system.resource.ResourceController;
import com.elnovio.pl.system.resource.ScmAdapterUtil;
import com.elnovio.pl.system.workflow.config.OutcomeNode;
import com.elnovio.pl.system.workflow.config.StartNode;
import com.elnovio.pl.system.workflow.config.WorkflowConfigFactory;
import com.elnovio.pl.system.workflow.config.WorkflowNode;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcessVerificationContext;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;
import gw.xml.AbstractXMLNode;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.NewNodeToOldNodeConverter;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.functors.TruePredicate;

public class WorkflowResourceController extends ResourceController {

  /**
   * Single shared instance; the constructor is private, so callers go through instance().
   */
  private static final WorkflowResourceController INSTANCE = new WorkflowResourceController();
  public static final String FILE_EXT = ".xml";

  private static final String WORKFLOW_PROCESS_XML_FILE_SUFFIX = ".xml";

  /**
   * Module name to parsed workflows, filled lazily by getWorkflowsForModule. A null module key
   * holds the files from every module, since a null module scans the whole root.
   */
  private HashMap<String, Collection<WorkflowNode>> workflowsByModule;
  private static LoggerCategory logger;

  public static WorkflowResourceController instance()  {
    return INSTANCE;
  }

  private WorkflowResourceController() {
    workflowsByModule = new HashMap<String, Collection<WorkflowNode>>();
  }

  static {
    logger = new LoggerCategory(PLLoggerCategory.SERVER_WORKFLOW, "WorkflowResourceController");
  }

  public WorkflowNode create(SubtypeKey workflowSubtype, String module) throws ScmAdapterException {
    // Clearing first makes the latest-version lookup below reparse the module from disk instead of
    // using a cached list.
    clearWorkflowsByModule();

    WorkflowNode workflowProcess = getLatestWorkflow(workflowSubtype, module);
    if (workflowProcess == null) {
      workflowProcess = createEmptyWorkflowProcess(workflowSubtype);
    } else {
      // Cloned so the cached node for the existing version is not changed by the bump; for
      // example, a latest version of 3 yields a new node at version 4.
      workflowProcess = (WorkflowNode) workflowProcess.clone();
      workflowProcess.setVersion(workflowProcess.getVersion() + 1);
    }

    // getFile appends FILE_EXT to this subtype-dot-version name and places it in the module's
    // directory.
    String fileName = workflowProcess.getSubType() + "." + workflowProcess.getVersionString();
    final File workflowFile = getFile(fileName, module);

    workflowProcess.setSourceFile(workflowFile);

    // An existing file with the new name aborts creation rather than being overwritten.
    if (!workflowFile.exists()) {
      getScmAdapter().create(workflowFile);

      try {
        getScmAdapter().edit(workflowFile);
        saveWorkflowProcess(workflowProcess);

        // Re-parse the saved file for later use.
        workflowProcess = parseWorkflowFile(workflowFile);
      } catch (java.io.IOException e) {
        // If saving throws IOException, the new file is removed from SCM and disk before the error
        // is rethrown unchecked.
        deleteFile(workflowFile);
        e.printStackTrace();
        throw new RuntimeException(e);
      }

      fireResourceCreatedEvent(workflowProcess.getResourceId(), false, null);
      // getLatestWorkflow rebuilt this module's list after the clear above, so appending the
      // reparsed node keeps the cache current without another reload.
      getWorkflowsForModule(module).add(workflowProcess);
    } else {
      throw new RuntimeException("There is already an existing file with the name "
              + workflowFile.getPath() + ".  Please clean up the directory before creating workflows.");
    }

    return workflowProcess;
  }

  public void delete(WorkflowNode workflowProcess) throws ScmAdapterException {
    System.out.println("deleting " + workflowProcess.getSourceFile().getPath());
    // The cache is dropped and listeners are notified whatever the delete result was.
    boolean result = deleteFile(workflowProcess.getSourceFile());
    System.out.println("delete result was " + result);
    fireResourceDeletedEvent(workflowProcess.getResourceId(), false, null);
    clearWorkflowsByModule();
  }

  public void saveWorkflowProcess(WorkflowNode workflowProcess)
          throws java.io.IOException, ScmAdapterException {
    File sourceFile = workflowProcess.getSourceFile();
    // When the SCM helper reports the file as not writable, this returns without writing and
    // without an error.
    if (ScmAdapterUtil.canWriteToFile(sourceFile)) {
      workflowProcess.writeTo(sourceFile);
    }
  }

  private WorkflowNode getLatestWorkflow(SubtypeKey workflowTypeCode, String module) {
    WorkflowNode latest = null;

    for (WorkflowNode process : getWorkflowsForModule(module)) {
      // The subtype is matched case-insensitively against the code. Among matches the highest
      // version wins, and on equal versions the first one found is kept.
      if (process.getAttributeValue(WorkflowNode.SUBTYPE).equalsIgnoreCase(workflowTypeCode.getCode())) {
        if (latest == null) {
          latest = process;
        } else if (process.getVersion() > latest.getVersion()) {
          latest = process;
        }
      }
    }

    return latest;
  }

  public WorkflowNode getWorkflowProcessByResourceIdAndModule(String workflowResourceId, String module) {
    for (WorkflowNode process : instance().getWorkflowsForModule(module)) {
      // Case-insensitive match; returns the first node found, or null when none matches.
      if (process.getResourceId().equalsIgnoreCase(workflowResourceId)) {
        return process;
      }
    }

    return null;
  }

  public List<WorkflowNode> loadWorkflowNodes(String module) {
    List<File> configFiles = getWorkflowProcessXMLFiles(module);

    ArrayList<WorkflowNode> nodes = new ArrayList<WorkflowNode>();
    for (File configFile : configFiles) {
      WorkflowNode process;
      try {
        // A file that fails with a RuntimeException is logged and skipped, so one bad definition
        // does not stop the others from loading.
        process = parseWorkflowFile(configFile);
      } catch (RuntimeException e) {
        logger.error("Failed to parse " + configFile, e);
        continue;
      }
      nodes.add(process);
    }
    return nodes;
  }

  public WorkflowNode parseWorkflowFile(File configFile) {
    // The factory is given the workflow config package and the class suffix Node. The parsed root
    // is cast to WorkflowNode, so a file whose root is built as another class throws
    // ClassCastException.
    ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory(
            new String[]{"com.elnovio.pl.system.workflow.config"});
    nodeFactory.setClassSuffix("Node");

    PLXMLParser<AbstractXMLNode> parser = new PLXMLParser<AbstractXMLNode>((XMLNodeFactory) nodeFactory);
    WorkflowNode process = (WorkflowNode) parser.parseFile(configFile);
    // Records the source so later save, edit, delete and revert calls act on this file.
    process.setSourceFile(configFile);
    return process;
  }

  public void verifyWorkflowProcess(WorkflowNode processNode, WorkflowProcessVerificationContext context) {
    WorkflowProcess process = convertWorkflowNodeToWorkflowProcess(processNode);
    process.verify(context);
  }

  public WorkflowProcess convertWorkflowNodeToWorkflowProcess(WorkflowNode processNode) {

    // Builds the WorkflowProcess tree that verify runs against from the node tree.
    NewNodeToOldNodeConverter converter = new NewNodeToOldNodeConverter(new WorkflowConfigFactory());
    return (WorkflowProcess) converter.convertTree(processNode);

  }

  // -------------------- Edit Support --------------------

  public boolean isEditable(WorkflowNode workflowProcess, String module) {
    return ConfigFileAccess.INSTANCE.get().isFileInModule(workflowProcess.getSourceFile(), module)
            && ScmAdapterUtil.canWriteToFile(workflowProcess.getSourceFile());
  }

  /**
   * Edits the given file.  If the file is not inside the module directory, the file is copied into
   * the module's directory.
   *
   * @param process The workflow's process to edit.
   * @param module The module that contains the workflow.
   * @return true if successfully edited.
   */
  public boolean edit(WorkflowNode process, String module) throws ScmAdapterException {
    File file = process.getSourceFile();
    // The copy-on-edit may return a file inside the module; the node is repointed to it so the
    // save below writes that file. A null result means nothing is edited and false is returned.
    file = maybeCopyOnEdit(file, module);
    if (file != null && !file.equals(process.getSourceFile())) {
      process.setSourceFile(file);
    }

    if (file != null) {
      // Brings the file into an editable SCM state whatever its current state: a pending delete is
      // reverted before editing, and a file that is neither present nor deleted is added as new.
      if (file.exists()) {
        getScmAdapter().edit(file);
      } else if (getScmAdapter().isDeleted(file)) {
        getScmAdapter().revert(file);
        getScmAdapter().edit(file);
      } else {
        getScmAdapter().create(file);
      }

      try {
        saveWorkflowProcess(process);
      } catch (IOException e) {
        // Wrapped so callers handle only ScmAdapterException.
        throw new ScmAdapterException("Could not save file " + file, e);
      }
      return true;
    }

    return false;
  }

  private File maybeCopyOnEdit(File file, String module) throws ScmAdapterException {
    // Looks in the workflow config directory by the file's bare name, with a predicate that
    // accepts every file.
    return ConfigFileAccess.INSTANCE.get().copyOnEditIfNecessary(
            PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir(), file.getName(), module, TruePredicate.INSTANCE);
  }


  public IScmAdapter.ScmState getScmState(WorkflowNode process) throws ScmAdapterException {
    return getScmAdapter().getScmState(process.getSourceFile());
  }

  public void revert(WorkflowNode process) throws ScmAdapterException {
    File file = process.getSourceFile();
    getScmAdapter().revert(file);
    clearWorkflowsByModule();

    // Reverting may restore or remove the file, so its existence afterwards decides whether
    // listeners hear an update or a delete; both are sent with the external flag set.
    if (file.exists()) {
      fireResourceUpdatedEvent(process.getResourceId(), true, null);
    } else {
      fireResourceDeletedEvent(process.getResourceId(), true, null);
    }
  }

  @Override
  public VirtualDirectory getResourceRootDir() {
    return PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir();
  }

  @Override
  protected void fireResourceCreatedEvent(String strTypeName, boolean bExternal, Object auxData) {
    // While events are suppressed nothing is sent; otherwise every registered listener is called
    // in turn. The update and delete methods below follow the same rule.
    if (isSuppressEvents()) {
      return;
    }
    for (IResourceListener listener : _resourceListeners) {
      listener.created(strTypeName, bExternal, auxData);
    }
  }

  @Override
  protected void fireResourceUpdatedEvent(String strTypeName, boolean bExternal, Object auxData) {
    if (isSuppressEvents()) {
      return;
    }
    for (IResourceListener listener : _resourceListeners) {
      listener.updated(strTypeName, bExternal, auxData);
    }
  }

  @Override
  protected void fireResourceDeletedEvent(String strTypeName, boolean bExternal, Object auxData) {
    if (isSuppressEvents()) {
      return;
    }
    for (IResourceListener listener : _resourceListeners) {
      listener.deleted(strTypeName, bExternal, auxData);
    }
  }

  public Collection<WorkflowNode> getWorkflowsForModule(String module) {
    // A module's list is parsed once and then shared with callers until the cache is cleared;
    // create appends to this same list.
    Collection<WorkflowNode> workflows = workflowsByModule.get(module);

    if (workflows == null) {
      workflows = loadWorkflowNodes(module);
      workflowsByModule.put(module, workflows);
    }

    return workflows;
  }

  // -------------------- Private Methods --------------------

  private List<File> getWorkflowProcessXMLFiles(String module) {
    final List<File> files = new ArrayList<File>();
    FileBlock block = new FileBlock() {
      public void run(File file) {
        final boolean isInScmRepo = getScmAdapter().isScmFile(file);
        if (!isInScmRepo) {
          if (file.getName().endsWith(WORKFLOW_PROCESS_XML_FILE_SUFFIX)) {
            files.add(file);
          }
        }
      }
    };
    // A null module scans files for every module under the root; otherwise only the named module's
    // files are scanned. In both cases only non-SCM files ending in .xml are collected.
    if (module == null) {
      getResourceRootDir().eachFile(block);
    } else {
      getResourceRootDir().eachFileForModule(block, module);
    }
    return files;
  }

  private File getFile(String strFileName, String module)
  {
    File dir = getResourceRootDir().getDirForModule(module);
    // Fall back to the pl-test directory when the module has none.
    if (dir == null) {
      dir = getResourceRootDir().getDirForModule("pl-test");
    }
    // Creates a missing directory, and throws if it cannot, rather than returning a file that
    // cannot be written.
    if (!dir.exists() && !dir.mkdirs()) {
      throw new IllegalArgumentException("Could not create directory " + dir);
    }
    return new File(dir, strFileName + FILE_EXT);
  }

  private boolean deleteFile(File file) throws ScmAdapterException {
    boolean result = false;
    // A null file returns false with no action. Otherwise the SCM delete runs first, and the
    // result reflects only the local file delete.
    if (file != null) {
        getScmAdapter().delete(file);
        result = file.delete();
    }
    return result;
  }

  private WorkflowNode createEmptyWorkflowProcess(SubtypeKey workflowSubtype) {
    // The skeleton starts at version 1, with a start node whose first step is the single outcome
    // DefaultOutcome, so the start step refers to a node that exists in the process.
    WorkflowNode process = new WorkflowNode();
    process.setAttributeValue(WorkflowNode.SUBTYPE, workflowSubtype.getCode());
    process.setVersion(1);

    StartNode start = new StartNode();
    OutcomeNode outcome = new OutcomeNode();

    outcome.setAttributeValue(OutcomeNode.ID, "DefaultOutcome");
    start.setFirstStep("DefaultOutcome");
    process.addChild(start);
    process.addChild(outcome);

    return process;
  }

  /**
   * Drops every module's list, not only the one that changed, so the next access to any module
   * reparses from disk.
   */
  private void clearWorkflowsByModule() {
    workflowsByModule.clear();
  }
}
