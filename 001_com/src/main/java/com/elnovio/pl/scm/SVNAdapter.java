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

/**
 * Subversion adapter that runs the svn executable for each operation. Status output is cached per
 * path and cleared for any path a changing command touches.
 */
public class SVNAdapter implements IScmAdapter {
  private static final String CMD_ADD = "add";
  private static final String CMD_CAT = "cat";
  private static final String CMD_DELETE = "delete";
  private static final String CMD_STATUS = "status";
  private static final String CMD_SYNC = "update";
  private static final String CMD_REVERT = "revert";
  private static final String CMD_SUBMIT = "commit";
  private static final String SVN_STATUS_DIR_NAME = ".svn";
  static final String CLIENT_ERROR_MESSAGE = "warning";
  static final String SUBMIT_ERROR_MESSAGE = "svn: Commit failed ";

  /**
   * Staleness limit handed to the status cache.
   */
  private static final long STATUS_STALE_TIME = 100L;
  private String _svnPath = "svn";
  private final Cache<String, String> _statusCache;
  private IScmConsoleMonitor _monitor;
  private String _svnClientRoot = null;

  public SVNAdapter() {
    // Under tests, svn commands and their output are echoed to the console; otherwise they are
    // discarded.
    if (InitTab.isRunningTests()) {
      // print to the console
      _monitor = new SoutScmConsoleMonitor();
    }
    else {
      _monitor = new NoopScmConsoleMonitor();
    }

    _statusCache = new Cache<String, String>(STATUS_STALE_TIME);
  }

  public boolean isActuallySCM() {
    return true;
  }

  public String getDisplayName() {
    return "Subversion";
  }

  public void testConfiguration()
          throws ScmAdapterException {
    // A client root is required, and the svn binary counts as usable only if its help text
    // contains "usage".
    if (StringUtils.isEmpty(getClientRoot())) {
      throw new ScmAdapterException("Please specify the client root.");
    }
    String output = performCommand("--help", new String[0]);

    if (!output.contains("usage")) {
      throw new ScmAdapterException("It does not look like the command is the CVS command:\n" + output);
    }
  }

  public void setConsoleMonitor(IScmConsoleMonitor monitor) {
    _monitor = monitor;
  }

  /**
   * A .svn directory and anything beneath one are working-copy metadata, not user files.
   */
  public boolean isScmFile(File file) {
    return file != null && (
            (file.isDirectory() && file.getName().equals(SVN_STATUS_DIR_NAME)) ||
                    (file.getAbsolutePath().contains(File.separator + SVN_STATUS_DIR_NAME + File.separator)));
  }

  public boolean areDirsInRepo() {
    return true;
  }

///////////////////////////////////////////////////////////////////////////////
// SCM Operations

  public boolean fileExistsInScmRepository(File file)
          throws ScmAdapterException {
    ScmState destState = getScmState(file);
    return existsInDepot(destState);
  }

  public boolean canEdit() {
    // svn has no checkout step, so canEdit is false. edit only adds an untracked file and makes it
    // writable; a writable file with a blank status maps to EDIT.
    return false;
  }

  public void edit(File file)
          throws ScmAdapterException {
    if (!file.exists()) {
      throw new ScmAdapterException("File does not exist on disk: " + file.getAbsolutePath());
    }
    ScmState state = getScmState(file);
    // CHECKED_IN, EDIT and DELETED_AND_ADD need no add. For other states the existing file is
    // added, and revert=true lets a pending delete be reverted first.
    if (state != ScmState.CHECKED_IN && state != ScmState.EDIT && state != ScmState.DELETED_AND_ADD) {
      create(file, true, true);
    }
    if (!file.canWrite()) {
      try {
        FileUtil.makeWritable(file);
      }
      catch (IOException e) {
        throw new ScmAdapterException(e);
      }
    }
  }

  public boolean isEdited(File file)
          throws ScmAdapterException {
    return getScmState(file) == ScmState.EDIT;
  }

  public void create(File file)
          throws ScmAdapterException {
    create(file, false, false);
  }

  /**
   * revert allows a file pending delete to be restored through svn revert.
   * allowFileToExistBeforeAdd lets an existing disk file be added instead of rejected.
   */
  private void create(File file, boolean revert, boolean allowFileToExistBeforeAdd) throws ScmAdapterException {
    ScmState state = getScmState(file);
    if (state != ScmState.CHECKED_IN && state != ScmState.EDIT && (state != ScmState.DELETE || revert)) { // doing a revert on a file marked for delete will restore the file in depot - which is clearly not desired as a result of create()
      if (!allowFileToExistBeforeAdd && file.exists()) {
        throw new ScmAdapterException("Cannot add a file that already exists: " + file);
      }
      else {
        try {
          if (state == ScmState.DELETE) {
            performCommand(CMD_REVERT, file); // just in case the file was previously marked for delete
          }
          else {
            // Otherwise an empty file and its missing directories are made, so svn add has
            // something to add.
            if (!file.exists()) {
              file.getParentFile().mkdirs();
              file.createNewFile();
            }
            else if (!file.canWrite()) {
              FileUtil.makeWritable(file);
            }
          }
        }
        catch (IOException e) {
          throw new ScmAdapterException(e);
        }
      }

      // Walk up to the nearest directory holding .svn, pushing every unversioned directory on the
      // way; popping adds them outermost first. Example: with .svn only in wc, wc/x/y/f pushes y
      // then x and adds x, y, then f.
      boolean done = false;
      File parent = file;
      Stack<File> parents = new Stack<File>();
      while (!done && ((parent = parent.getParentFile()) != null)) {
        File svnDir = new File(parent, SVN_STATUS_DIR_NAME);
        done = svnDir.exists();
        if (!done) {
          parents.add(parent);
        }
      }
      while (!parents.isEmpty()) {
        performCommand(CMD_ADD, parents.pop());
      }
      performCommand(CMD_ADD, file);

    }
    else {
      // Reached for CHECKED_IN, EDIT, or DELETE without revert.
      throw new ScmAdapterException("File exists in depot: " + file);
    }

  }

  public boolean isCreated(File file)
          throws ScmAdapterException {
    return getScmState(file) == ScmState.ADD || getScmState(file) == ScmState.DELETED_AND_ADD;
  }

  public void delete(File file)
          throws ScmAdapterException {
    // The disk copy goes first. If the path still exists after svn delete, the deletion is
    // reported as failed.
    if (file.exists()) {
      file.delete();
    }
    String output = performCommand(CMD_DELETE, file);
    if (file.exists()) {
      if (file.isDirectory()) {
        throw new ScmAdapterException("The directory could not be deleted. Please consult your Subversion administrator.");
      }
      throw new ScmAdapterException("The deletion failed:\n" + output);
    }
  }

  public boolean isDeleted(File file)
          throws ScmAdapterException {
    return getScmState(file) == ScmState.DELETE;
  }

  public void move(File source, File dest)
          throws ScmAdapterException {
    if (!source.exists()) {
      throw new ScmAdapterException("Cannot move when source does not exist: " + source.getAbsolutePath());
    }
    if (dest.exists()) {
      throw new ScmAdapterException("Move destination file already exists on disk: " + dest.getAbsolutePath());
    }
    ScmState destState = getScmState(dest);
    if (existsInDepot(destState)) {
      throw new ScmAdapterException("Move destination file already exists in repository: " + dest.getAbsolutePath());
    }

    // The move is an add of dest, a content copy and a delete of source, so dest enters the
    // repository as a new file. create runs before the copy because it requires dest to be absent
    // from disk.
    try {
      create(dest, true, false);
      FileUtil.copyFile(source, dest);
      delete(source);

    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  public ScmState getScmState(File file)
          throws ScmAdapterException {
    try {
      if (file == null) {
        return ScmState.PENDING;
      }
      String status = svnStatus(file);
      return getScmState(file, status);
    }
    catch (ScmAdapterException e) {
      // workaround for the fact the status SVN command may throw ScmAdapterException
      // if the file is not in the repository
      return ScmState.NOT_IN_REPOSITORY;
    }
  }

  /**
   * Reads the first column of "svn status -v" output; blank output means svn reported nothing for
   * the file.
   */
  ScmState getScmState(File file, String status) {
    ScmState result;
    if (status.trim().equals("")) {
      result = ScmState.NOT_IN_REPOSITORY;
    }
    else {
      switch (status.charAt(0)) {

        case '!': // operation obstructed - e.g. file missing but not SVN rm'd.
        case 'R': // file scheduled for replace
        {
          // file is replaced, so either ADD or EDIT, depending on the revision
          //            Collect file's status with "svn stat".
          //            cols 0-6: Single char status codes for different aspects
          //              of a file.
          //            col 0: output by summary
          //              Modification status
          //                A = Add (scheduled for addition)
          //                C = Conflicted
          //                D = Deleted (scheduled for deletion)
          //                M = Modified (has been changed locally)
          //                R = Replaced (scheduled for replacement; started as one
          //                    node kind then was deleted and another node kind with
          //                    the same name added in its place)
          //                X = unversioned directory created by externals definition
          //                I = Ignore (has been set to be ignored)
          //                ? = Unversioned (not added to repository)
          //                ! = Missing, incomplete or otherwise unavailable
          //                ~ = versioned but obstructed by item of different
          //                    node kind in the working copy
          //                  = Normal (under Version control but unchanged)
          // get to the 8th column.
          int i = 7;
          // advance to the first non-whitespace char...
          while (Character.isWhitespace(status.charAt(i))) {
            i++;
          }
          // assert that we are inbounds.
          assert (i < status.length());
          // Check the first char - if it is 0, then it is revision 0 - indicating that this is
          // the first time the file is added to the repository.
          if (status.charAt(i) == '0') {
            // Working revision 0 means the file was never committed, so a replaced or missing file
            // counts as a new add.
            result = ScmState.ADD;
          }
          else {
            // this is file replace scenario - this file is obviously not 'ADD'''ed into the
            // repository, and it is not marked for delete - therefore it may only be in NEW or CHECKED_IN state.
            // 'NOT_IN_REPOSITORY' is impossible here. Flagging as EDIT for lack of a better state.
            result = ScmState.EDIT;
          }
          break;
        }
        case ' ':
          // Unchanged files are told apart by the write bit: edit makes them writable, while
          // submit and revert make them read-only again.
          if (file.canWrite()) {
            result = ScmState.EDIT; // technically in svn there is no EDIT, just ADD, COMMIT, and DELETE, but since EDIT state contextually
          }
          else {                        // corresponds to what means he same as ADD, we treat both in same way.
            result = ScmState.CHECKED_IN;
          }
          break;
        case 'D':
          result = ScmState.DELETE;
          break;
        case 'A':
          result = ScmState.ADD;
          break;

        case 'C':
        case 'M':
          result = ScmState.EDIT;
          break;

        // Covers '?', 'I', 'X', '~' and any other code.
        default:
          result = ScmState.NOT_IN_REPOSITORY;
          break;
      }
    }
    _monitor.appendText("getScmState(): " + result + "\n");
    return result;
  }

  public boolean canSync() {
    return true;
  }

  public void sync(File file)
          throws ScmAdapterException {
    performCommand(CMD_SYNC, file);
  }

  public boolean canRevert() {
    return true;
  }

  public void revert(File... files)
          throws ScmAdapterException {

    // States are read before the revert, since afterwards a formerly added file looks unversioned.
    ScmState[] statesBefore = new ScmState[files.length];
    for (int i = 0; i < files.length; i++) {
      statesBefore[i] = getScmState(files[i]);
    }
    performCommand(CMD_REVERT, files);

    for (int i = 0; i < statesBefore.length; i++) {
      ScmState stateBefore = statesBefore[i];
      File file = files[i];

      // Files that were pending add or unversioned are removed from disk. The rest are made
      // read-only so they map back to CHECKED_IN.
      if (stateBefore == ScmState.ADD || stateBefore == ScmState.NOT_IN_REPOSITORY) {
        if (file.exists()) {
          file.delete();
        }
      }
      else if (file.exists() && file.canWrite() && !file.isDirectory()) {
        file.setReadOnly();
      }
    }
  }

  public boolean canSubmit() {
    return true;
  }

  public void submit(String changeDescription, File... files)
          throws ScmAdapterException {
    try {
      List<File> filesToSubmit = ScmAdapterUtil.filterFilesForSubmitAndThrowIfNecessary(this, files);

      if (!filesToSubmit.isEmpty()) {
        List<String> args = new ArrayList<String>(filesToSubmit.size() + 2);
        // -N keeps the commit non-recursive, so listed directories commit without their contents;
        // newly added parent directories are listed explicitly instead.
        args.add("-N");
        args.add("-m");
        args.add(changeDescription);
        for (File file : filesToSubmit) {
          if (file.exists()) {
            assert (FileUtil.isFile(file));
            addArgsForParentDirs(file, args);
          }
          String path = getCanonicalPath(file);
          args.add(path);
          // Clears each submitted path's cached status so the next query reruns svn status.
          _statusCache.put(path, null);
        }

        String output = performCommand(CMD_SUBMIT, args.toArray(new String[args.size()]));
        // Failure is detected from the output text, since the command output is returned rather
        // than thrown.
        if (output.contains(SUBMIT_ERROR_MESSAGE)) {
          throw new ScmAdapterException("Commit failed: " + output);
        }
        // Read-only after commit makes an unchanged file map to CHECKED_IN.
        for (File file : filesToSubmit) {
          if (file.canWrite() && !file.isDirectory()) {
            file.setReadOnly();
          }
        }
      }
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  public boolean canGetLatest() {
    return true;
  }

  public void getLatest(File file, File tempFile)
          throws ScmAdapterException {
    String contents = performCommand(CMD_CAT, file);
    try {
      FileUtil.write(tempFile, contents);
    }
    catch (IOException e) {
      // shouldn't happen
      throw new RuntimeException(e);
    }
  }

  /**
   * Recurses upward while the parent is pending add and appends outermost first, so new
   * directories precede their children. getScmState(null) gives PENDING, which ends the recursion
   * at the filesystem root.
   */
  private void addArgsForParentDirs(File file, List<String> args)
          throws ScmAdapterException, IOException {
    File parentFile = file.getParentFile();
    ScmState state = getScmState(parentFile);
    if (state == ScmState.ADD) {
      addArgsForParentDirs(parentFile, args);
      String path = getCanonicalPath(parentFile);
      args.add(path);
    }
  }

  public List<String> getChangelist()
          throws ScmAdapterException {
    try {
      String output = performCommand(CMD_STATUS, "-q", getClientRoot());
      List<String> changelist = new ArrayList<String>(10);
      BufferedReader reader = new BufferedReader(new StringReader(output));
      String line;
      while ((line = reader.readLine()) != null) {
        // The first character is the status code; the rest, trimmed, is the path. Existing
        // directories are dropped, but paths no longer on disk are kept.
        String path = line.substring(1).trim();
        File file = new File(path);
        if (!file.exists() || FileUtil.isFile(file)) {
          changelist.add(path);
        }
      }
      // Sorted for a stable order.
      Collections.sort(changelist);
      return changelist;
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  private String getClientRoot() {
    // May need to detect this based on current open files, etc.
    return _svnClientRoot;
  }


  private String svnStatus(File file)
          throws ScmAdapterException {
    try {
      String path = getCanonicalPath(file);
      String fstat = _statusCache.get(path);
      // With no cached status, svn status is run and its output stored.
      if (fstat == null) {
        fstat = performCommand(CMD_STATUS, file);
        _statusCache.put(path, fstat);
      }
      return fstat;
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  private boolean existsInDepot(ScmState destState) {
    // DELETE counts as present, since a pending delete is still in the repository until committed.
    return destState == ScmState.CHECKED_IN
            || destState == ScmState.EDIT
            || destState == ScmState.DELETE
            || destState == ScmState.DELETED_IN_REPOSITORY
            || destState == ScmState.DELETED_AND_ADD;
  }


  private String performCommand(String strCmd, File... files)
          throws ScmAdapterException {
    try {
      String[] args = new String[files.length + 1];
      // Status gets -v so the revision column is there for getScmState. For other commands args[0]
      // stays null and is skipped when the command line is built.
      if (strCmd.equals(CMD_STATUS)) {
        args[0] = "-v";
      }
      for (int i = 0; i < files.length; i++) {
        File file = files[i];
        String path = getCanonicalPath(file);
        // Any command other than status may change a file's state, so its cached status is
        // cleared.
        if (!strCmd.equals(CMD_STATUS)) {
          _statusCache.put(path, null);
        }
        args[i + 1] = path;
      }
      return performCommand(strCmd, args);
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  private String performCommand(String strCmd, String... args)
          throws ScmAdapterException {
    List<String> cmdLineList = new ArrayList<String>(5);
    cmdLineList.add(_svnPath);
    cmdLineList.add(strCmd);
    for (String arg : args) {
      // Null arguments are skipped.
      if (arg != null) {
        cmdLineList.add(arg);
      }
    }

    try {
      StringBuilder debug = new StringBuilder("\n");
      String cmdOutput = CmdLineUtil.execCmdLine((String[]) cmdLineList.toArray(new String[cmdLineList.size()]),
              null,
              new File(File.separator)); // run from the filesystem root; file arguments are absolute paths
      debug.append("svn command: ").append(StringUtil.join(" ", cmdLineList)).append("\n");
      debug.append("Cmd output:  ").append(cmdOutput);
      _monitor.appendText(debug.toString());
      return cmdOutput;
    }
    catch (IOException e) {
      // A failure with more than 25 arguments is reported as a likely command-line length limit.
      if (args.length > 25) { // Handle long lists of arguments gracefully
        throw new ScmAdapterException("Your command may have reached the length limit for you Operating System. " +
                "Please use the tools provided by your source control system to perform the operation. (" + e.getMessage() + ")", e);
      }
      throw new ScmAdapterException(e);
    }
  }

  private String getCanonicalPath(File file)
          throws IOException {
    // Drops everything up to and including the first separator, leaving a path relative to the
    // filesystem root the commands run from. Example: "/home/u/a.txt" gives "home/u/a.txt".
    String path = file.getCanonicalPath();
    path = path.substring(path.indexOf(File.separatorChar) + 1);
    return path;
  }

  public void setSvnPath(String svnPath) {
    _svnPath = svnPath;
  }

  public String setClientRootAndReturnProperPath(String svnClientRoot) {
    // An empty root is stored as "", which testConfiguration rejects; any other value is made
    // absolute.
    if (StringUtils.isEmpty(svnClientRoot)) {
      _svnClientRoot = "";
    }
    else {
      File file = new File(svnClientRoot);
      _svnClientRoot = file.getAbsolutePath();
    }
    return _svnClientRoot;
  }

}
