/*
 * Drives the command-line cvs client as a subprocess to answer and change the SCM state of working
 * files under a client root. Every operation becomes one or more cvs invocations run from that
 * root with root-relative paths, and the captured output is parsed, mainly the output of status,
 * which getScmState maps to a ScmState. Status output is kept in a cache keyed by relative path,
 * and any command other than status resets the entries for the paths it touches.
 * setClientRootAndReturnProperPath must be called before any command, because path relativising
 * and the working directory both read the client root.
 */
package com.elnovio.pl.scm;

import com.elnovio.commons.scm.Cache;
import com.elnovio.commons.scm.IScmConsoleMonitor;
import com.elnovio.commons.scm.NoopScmConsoleMonitor;
import com.elnovio.commons.scm.SoutScmConsoleMonitor;
import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.system.resource.ScmAdapterUtil;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.util.FileUtil;
import com.elnovio.util.StringUtil;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;

public class CVSAdapter implements IScmAdapter
{
  private static final String CMD_ADD = "add";
  private static final String CMD_DELETE = "remove";
  private static final String CMD_STATUS = "status";
  private static final String CMD_UPDATE = "update";
  private static final String CMD_SUBMIT = "commit";

  private static final String CVS_STATUS_DIR_NAME = "CVS";

  /**
   * The text after this prefix in status output is matched against the CVS status names in
   * getScmState.
   */
  static final String STATUS_FIELD_PREFIX = "Status: ";

  static final String CLIENT_ERROR_MESSAGE1 = " nothing known about ";
  /**
   * Output containing this makes performCommand throw, and getScmState(File) turns that failure
   * into NOT_IN_REPOSITORY.
   */
  static final String CLIENT_ERROR_MESSAGE2 = " there is no version here; ";
  
  /**
   * Commit output containing this marker makes submit throw instead of marking files read-only.
   */
  static final String SUBMIT_ERROR_MESSAGE = "[commit aborted]";
  private static final long STATUS_STALE_TIME = 100;


  /**
   * First element of every command line; setCvsPath can replace it with a full path.
   */
  private String _cvsPath = "cvs";
  /**
   * When empty, no -d option is passed and cvs picks the repository from its own configuration.
   */
  private String _cvsRoot = "";
  /**
   * Maps a client-root-relative path to raw status output; storing null for a path forces the next
   * cvsStatus call to run status again.
   */
  private final Cache<String, String> _statusCache;
  /**
   * Receives every command line with its output and every computed state.
   */
  private IScmConsoleMonitor _monitor;

  /**
   * Absolute client root ending in a separator, or empty; it stays null until
   * setClientRootAndReturnProperPath is called.
   */
  private String _cvsClientRoot = null;

  public CVSAdapter()
  {
    // Under tests, command traffic is echoed to standard output; otherwise it is dropped until
    // setConsoleMonitor installs another monitor.
    if (InitTab.isRunningTests()) {
      _monitor = new SoutScmConsoleMonitor();
    }
    else {
      _monitor = new NoopScmConsoleMonitor();
    }
    _statusCache = new Cache<String, String>(STATUS_STALE_TIME);
  }

  @Override
  public boolean isActuallySCM()
  {
    return true;
  }

  @Override
  public String getDisplayName()
  {
    return "CVS";
  }

  @Override
  public void testConfiguration() throws ScmAdapterException {
    if (StringUtils.isEmpty(getClientRoot())){
      throw new ScmAdapterException("Please specify the client root.");
    }
    if (!new File(getClientRoot()).isDirectory()){
      throw new ScmAdapterException("The client root must be a directory.");
    }
    // Runs "cvs -fr --help" from the client root; the check only needs "sage", so both "Usage" and
    // "usage" pass.
    String output = performCommand("--help", new String[0]);
    if (!output.contains("sage")){
      throw new ScmAdapterException("It does not look like the command is the CVS command:\n"+output);
    }
  }

  @Override
  public void setConsoleMonitor(IScmConsoleMonitor monitor)
  {
    _monitor = monitor;
  }

  @Override
  public boolean isScmFile(File file)
  {
    // True for the CVS metadata directory itself and for anything whose absolute path runs through
    // a CVS directory.
    return file != null &&
            (
                    (file.isDirectory() && file.getName().equals(CVS_STATUS_DIR_NAME))
                    || (file.getAbsolutePath().contains(File.separator + CVS_STATUS_DIR_NAME + File.separator))
            );
  }

  @Override
  public boolean areDirsInRepo()
  {
    return true;
  }

  @Override
  public boolean fileExistsInScmRepository(File file) throws ScmAdapterException
  {
    ScmState state = getScmState(file);
    return existsInDepot(state);
  }

  @Override
  public boolean canEdit()
  {
    return false;
  }

  @Override
  public void edit(File file) throws ScmAdapterException
  {
    if (!file.exists())
    {
      throw new ScmAdapterException("File does not exist on disk: " + file.getAbsolutePath());
    }
    ScmState state = getScmState(file);
    // DELETE is not among the three excluded states, so create runs for every state except
    // CHECKED_IN, EDIT and DELETED_AND_ADD; with revert set, a DELETE entry gets re-added instead
    // of rejected.
    if( state == ScmState.DELETE || (state != ScmState.CHECKED_IN && state != ScmState.EDIT && state != ScmState.DELETED_AND_ADD) ) // Do this if it is not already checked out.
    {
      create(file, true, true);
    }
    // Writability is what getScmState reads as EDIT, and submit makes committed files read-only.
    if (!file.canWrite())
    {
      try
      {
        FileUtil.makeWritable(file);
      } catch (IOException e)
      {
        throw new ScmAdapterException(e);
      }
    }
  }

  @Override
  public boolean isEdited(File file) throws ScmAdapterException
  {
    // CVS does not have an EDITED flag, so EDIT is derived from the file being writable.
    return getScmState(file) == ScmState.EDIT;
  }

  @Override
  public void create(File file) throws ScmAdapterException
  {
    create(file, false, false);
  }
  
  /**
   * revert lets a locally removed (DELETE) entry be re-added; allowFileToExistBeforeAdd lets edit
   * add a file already on disk.
   */
  private void create(File file, boolean revert, boolean allowFileToExistBeforeAdd) throws ScmAdapterException
  {
    ScmState state = getScmState(file);
    // Entries the repository already tracks cannot be added again; DELETE passes only when
    // reverting.
    if( state == ScmState.CHECKED_IN || state == ScmState.EDIT || (state == ScmState.DELETE && !revert) )
    {
      throw new ScmAdapterException("File exists in depot: " + file);
    }
    if (!allowFileToExistBeforeAdd)
    {
      if (file.exists())
      {
        throw new ScmAdapterException("Cannot add a file that already exists: " + file);
      }
    }

    try
    {
      // A DELETE entry only loses its disk copy before add; other states get an empty file with
      // its parent directories, or an existing file made writable.
      if (state == ScmState.DELETE) {
        if (file.exists()) {
          file.delete();
        }
      } else {
        if (!file.exists()) {
          file.getParentFile().mkdirs();
          file.createNewFile();
        } else {
          if (!file.canWrite()) {
            FileUtil.makeWritable(file);
          }
        }
      }
    } catch (IOException e)
    {
      throw new ScmAdapterException(e);
    }

    // Do add, starting with the parent directories that are not under CVS yet
    boolean done = false;
    File parent = file;
    Stack<File> parents = new Stack<File>();
    // Walks up until an ancestor holds a CVS directory; for root/a/b/c.txt with only root under
    // CVS, b then a are pushed and popped as a then b, so outer directories are added first.
    // Without a CVS ancestor the walk ends at the filesystem root.
    while (!done && (parent = parent.getParentFile()) != null) {
      File cvsDir = new File(parent, CVS_STATUS_DIR_NAME);
      done = cvsDir.exists();
      if (!done) {
        parents.add(parent);
      }
    }
    while (!parents.isEmpty()) {
      // Each add also clears the cached status of that path.
      performCommand(CMD_ADD, parents.pop());
    }
    performCommand(CMD_ADD, file);
  }

  @Override
  public boolean isCreated(File file) throws ScmAdapterException
  {
    return getScmState(file) == ScmState.ADD || getScmState(file) == ScmState.DELETED_AND_ADD;
  }

  @Override
  public void delete(File file) throws ScmAdapterException
  {
    // cvs remove only schedules files already missing from disk, so the working copy is deleted
    // first; a file still present afterwards means the delete or remove failed, and a non-empty
    // directory cannot be deleted by File.delete.
    if (file.exists()) {
      file.delete();
    }
    String output = performCommand(CMD_DELETE, file);
    if (file.exists()) {
      if (file.isDirectory()) {
        throw new ScmAdapterException("The directory could not be deleted. Please consult your CVS administrator.");
      } else {
        throw new ScmAdapterException("The deletion failed:\n" + output);
      }
    }
  }

  @Override
  public boolean isDeleted(File file) throws ScmAdapterException
  {
    return getScmState(file) == ScmState.DELETE;
  }

  @Override
  public void move(File source, File dest) throws ScmAdapterException
  {
    if (!source.exists())
    {
      throw new ScmAdapterException("Cannot move when source does not exist: " + source.getAbsolutePath());
    }
    if (dest.exists())
    {
      throw new ScmAdapterException("Move destination file already exists on disk: " + dest.getAbsolutePath());
    }
    // The destination must not have a repository entry in any state counted by existsInDepot.
    ScmState destState = getScmState(dest);
    if (existsInDepot(destState))
    {
      throw new ScmAdapterException("Move destination file already exists in repository: " + dest.getAbsolutePath());
    }
    try
    {
      // The move is an add of the destination, a content copy and a remove of the source, so the
      // new path starts as a separate repository entry.
      create(dest, true, false);
      FileUtil.copyFile(source, dest);
      delete(source);
    } catch (IOException e)
    {
      throw new ScmAdapterException(e);
    }
  }

  @Override
  public ScmState getScmState(File file) throws ScmAdapterException
  {
    try {
      // A null file yields PENDING without running cvs.
      if (file == null)
        return ScmState.PENDING;

      String cvsStatus = cvsStatus(file);
      return getScmState(file, cvsStatus);
    } catch (ScmAdapterException e) {
      return ScmState.NOT_IN_REPOSITORY;
    }

  }

  /**
   * Package-private parser of raw status output: explicit status names are checked first, and only
   * when none decides does the file's writability and other message text pick the state.
   */
  ScmState getScmState(File file, String cvsStatus) {

    ScmState result = null;

    // If the prefix is missing, indexOf returns -1 and the field starts at offset 7 (-1 plus the
    // 8-character prefix), which normally matches no status name and falls through to the fallback
    // checks.
    String statusField = cvsStatus.substring(cvsStatus.indexOf(STATUS_FIELD_PREFIX) + STATUS_FIELD_PREFIX.length());
    // Having no revision control file in the repository means the path has never been committed.
    boolean noRepositoryRevision = cvsStatus.contains("Repository revision:\tNo revision control file");

    // Locally Added with an existing repository revision means a removed file was added again,
    // hence DELETED_AND_ADD.
    if (statusField.startsWith("Locally Added")) {
      if (noRepositoryRevision) {
        result = ScmState.ADD;
      } else {
        result = ScmState.DELETED_AND_ADD;
      }
    } else if (statusField.startsWith("Locally Removed")) {
      result = ScmState.DELETE;
    } else if (statusField.startsWith("Unknown")) {
      if (noRepositoryRevision) {
        result = ScmState.NOT_IN_REPOSITORY;
      } else {
        result = ScmState.DELETED_IN_REPOSITORY;
      }
    } else if (statusField.startsWith("Unresolved Conflict")) {
      // A conflict that matches neither message leaves result null and goes to the fallback below.
      if (cvsStatus.contains(" conflict: removed ")) {
        result = ScmState.DELETE;
      } else if (cvsStatus.contains(" created independently ")) {
        result = ScmState.ADD;
      }
    }

    if (result == null) {
      // A working revision with no entry means the path is absent from the local checkout's
      // entries.
      if (cvsStatus.contains("Working revision:\tNo entry for ")) {
        result = ScmState.DELETED_IN_REPOSITORY;
      } else {
        if (file.exists() && file.canWrite()) {
          // Note: this assumes that locally modified files is edited
          result = ScmState.EDIT;
        } else {
          // Note: this assumes that !file.exists() is treated the same as up-to-date
          if (cvsStatus.contains(" no such directory ")) {
            // Status output mentioning no such directory means the parent itself is not checked
            // out.
            result = ScmState.NOT_IN_REPOSITORY;
          } else if (cvsStatus.contains(" new-born ") && cvsStatus.contains(" has disappeared")) {
            // A new-born file that has disappeared is an added entry whose working copy is gone.
            result = ScmState.ADD;
          } else {
            result = ScmState.CHECKED_IN;
          }
        }
      }
    }

    _monitor.appendText("getScmState(): " + result + "\n");
    return result;
  }

  @Override
  public boolean canSync()
  {
    return false;
  }

  @Override
  public void sync(File file) throws ScmAdapterException
  {
    throw new UnsupportedOperationException("Sync is not supported");
  }

  @Override
  public boolean canRevert()
  {
    return false;
  }

  @Override
  public void revert(File... files) throws ScmAdapterException
  {
    throw new UnsupportedOperationException("Revert is not supported"); 
  }

  @Override
  public boolean canSubmit()
  {
    return true;
  }

  @Override
  public void submit(String changeDescription, File... files) throws ScmAdapterException
  {
    try
    {
      List<File> filesToSubmit = ScmAdapterUtil.filterFilesForSubmitAndThrowIfNecessary(this, files);
      if (!filesToSubmit.isEmpty()) {
        // Layout is -m, the description, then one relative path per file; two files give a
        // four-element array.
        String[] args = new String[filesToSubmit.size() + 2];
        args[0] = "-m";
        args[1] = changeDescription;
        for (int i = 0; i < filesToSubmit.size(); i++) {
          String path = getRelativePath(filesToSubmit.get(i));
          args[i + 2] = path;
          _statusCache.put(path, null); // To ensure that we get the latest status
        }
        String output = performCommand(CMD_SUBMIT, args);
        if (output.contains(SUBMIT_ERROR_MESSAGE)) {
          throw new ScmAdapterException("Commit failed: " + output);
        } else {
          for (File file : filesToSubmit) {
            // Committed files are made read-only so that getScmState reports CHECKED_IN instead of
            // EDIT afterwards; directories are left as they are.
            if (file.canWrite() && !file.isDirectory()) {
              file.setReadOnly();
            }
          }
        }
      }
    }
    catch (IOException e)
    {
      throw new ScmAdapterException(e);
    }
  }

  @Override
  public boolean canGetLatest()
  {
    return true;
  }

  @Override
  public void getLatest(File file, File tempFile) throws ScmAdapterException
  {
    try {
      // update -p prints the latest repository content to standard output, which is captured and
      // written to tempFile.
      String contents = performCommand(CMD_UPDATE, "-p", getRelativePath(file));
      FileUtil.write(tempFile, contents);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<String> getChangelist() throws ScmAdapterException
  {
    String output = null;
    // Each changed file is reported as a status character, a space and the path, e.g. "A cvsignore"
    try
    {
      // Builds "cvs -fr -n update", a dry run that lists what update would do without changing
      // files.
      output = performCommand("-n", CMD_UPDATE);
      List<String> changelist = new ArrayList<String>(10);
      BufferedReader reader = new BufferedReader(new StringReader(output));
      String line;
      while ((line = reader.readLine()) != null)
      {
        // Only lines shaped as one status character then a space are parsed; A, R, M and C are
        // kept, so other codes such as U (out of date) are skipped.
        if (line.length() > 2 && line.charAt(1) == ' ') {
          char statusChar = line.charAt(0);
          if (statusChar == 'A' || statusChar == 'R' || statusChar == 'M' || statusChar == 'C') {
            // For "M src/A.java" the path becomes the client root plus "src/A.java"; the root
            // already ends with a separator.
            String filePath = _cvsClientRoot + line.substring(1).trim();
            changelist.add(new File(filePath).getAbsolutePath());
          }
        }
      }
      // Sorted absolute paths give callers a stable order.
      Collections.sort(changelist);
      return changelist;

    } catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  public String getClientRoot()
  {
    return _cvsClientRoot;
  }

  private String cvsStatus(File file) throws ScmAdapterException
  {
    try
    {
      String path = getRelativePath(file);
      // A missing or reset entry is null and triggers a fresh status run.
      String fstat = _statusCache.get(path);
      if( fstat == null )
      {
        // The status command itself does not reset the cache, so this stored result survives
        // performCommand.
        fstat = performCommand(CMD_STATUS, file);
        _statusCache.put(path, fstat);
      }
      return fstat;
    }
    catch( IOException io )
    {
      throw new ScmAdapterException( io );
    }
  }

  /**
   * States where the repository already holds an entry; ADD, NOT_IN_REPOSITORY and PENDING are not
   * included.
   */
  private boolean existsInDepot(ScmState destState)
  {
    return destState == ScmState.CHECKED_IN ||
            destState == ScmState.EDIT ||
            destState == ScmState.DELETE ||
            destState == ScmState.DELETED_IN_REPOSITORY ||
            destState == ScmState.DELETED_AND_ADD;
  }

  private String performCommand(String strCmd, File... files) throws ScmAdapterException
  {
    try {

      int len = files.length;
      String[] args = new String[len];
      for( int i=0; i<len; i++ )
      {
        File file = files[i];
        String path =  getRelativePath(file);
        args[i] = path;
        // Any command that may change state invalidates the cached status of its paths.
        if( !strCmd.equals(CMD_STATUS) ) {
          _statusCache.put(path, null); // To ensure that we get the latest status
        }
      }

      return performCommand(strCmd, args);

    } catch (IOException e) {
      throw new ScmAdapterException(e);     // Whatever we do, we might be thrown an IOException.  E.g. if the path does not exist
    }
  }

  private String performCommand(String strCmd, String... files) throws ScmAdapterException
  {
    List<String> cmdLineList  = new ArrayList<String>();
    cmdLineList.add(_cvsPath);

    if (!StringUtils.isEmpty(_cvsRoot)) {
      cmdLineList.add("-d");
      cmdLineList.add(_cvsRoot);
    }

    // The read-only option keeps checked-out files unwritable, which is what lets writability
    // stand for EDIT.
    cmdLineList.add("-fr"); // Note: -f ensures we do not load an existing cvsrc
                                                      //             Read only
    cmdLineList.add(strCmd);

    for (String file : files) {
         cmdLineList.add(file);
    }

    try
    {
      StringBuilder cvsDebug = new StringBuilder("\n");
      // Runs with the client root as working directory so relative paths resolve against it.
      String cmdOutput = CmdLineUtil.execCmdLine(cmdLineList.toArray(new String[cmdLineList.size()]), null, new File(_cvsClientRoot));
      cvsDebug.append("cvs command: ").append(StringUtil.join(" ", cmdLineList)).append("\n");
      cvsDebug.append("Cmd output:  ").append(cmdOutput);
      _monitor.appendText(cvsDebug.toString());
      if (cmdOutput.contains(CLIENT_ERROR_MESSAGE2))
      {
        throw new ScmAdapterException("CVS command failed: " + cvsDebug.toString());  // NOTE: Do no change this as it is used in the function: getScmState(File file) to help determine the ScmState
      }
      return cmdOutput;
    }
    catch(IOException e)
    {
      // A long argument list is assumed to be the likely cause of the IOException, so over 25
      // paths get an explanatory message.
      if( files.length > 25 ) {
        throw new ScmAdapterException("Your command may have reached the length limit for you Operating System. Please use the tools provided by your source control system to perform the operation. (" + e.getMessage() + ")", e);
      } else {
        throw new ScmAdapterException(e);
      }
    }
  }

  public void setCvsPath(String cvsPath) {
    _cvsPath = cvsPath;
  }

  public void setCvsRoot(String cvsRoot) {
    _cvsRoot = cvsRoot;
  }

  /**
   * Normalises to an absolute path with a trailing separator, e.g. "work" becomes "/x/work/", so
   * getRelativePath strips the root cleanly and getChangelist can append paths; empty input
   * becomes an empty root.
   */
  public String setClientRootAndReturnProperPath(String cvsClientRoot) {
    if( StringUtils.isEmpty( cvsClientRoot ) )
    {
      _cvsClientRoot = "";
    }
    else
    {
      File file = new File(cvsClientRoot);
      _cvsClientRoot = file.getAbsolutePath()  + File.separator;
    }
    return _cvsClientRoot;
  }

  /**
   * Canonical paths outside the client root come back unchanged; with an empty root every path
   * matches and stays whole.
   */
  private String getRelativePath(File file) throws IOException {
    String path =  file.getCanonicalPath();
    if (path.startsWith(_cvsClientRoot)) {
      path = path.substring(_cvsClientRoot.length());
    }
    return path;
  }


}
