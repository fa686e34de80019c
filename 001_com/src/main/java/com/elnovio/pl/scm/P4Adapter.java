/*
 * Adapts a Perforce client to the IScmAdapter interface by running p4 commands through the
 * inherited P4Util helpers and reading their text output. Most queries fetch an fstat record for a
 * file and reduce it to a repository state (in depot, deleted at head, or absent) and a local
 * pending action, which getScmState combines into one ScmState. The edit, delete, move and revert
 * operations check those states before issuing commands, then adjust the file on disk to match.
 * The client root is looked up once and cached in _rootPath so getChangelist can map depot paths
 * to local ones.
 */
package com.elnovio.pl.scm;

import com.elnovio.commons.scm.P4Util;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.util.FileUtil;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class P4Adapter extends P4Util implements IScmAdapter {
  private static final String CMD_OPENED = "opened";
  private static final String CMD_CLIENT = "client";

  private String _rootPath = null;

  public P4Adapter() {
    super(InitTab.isRunningTests());
  }

  public boolean isActuallySCM() {
    return true;
  }

  public String getDisplayName() {
    return "Perforce";
  }

  public void testConfiguration()
          throws ScmAdapterException {
    // Only the command's success matters; its output is discarded, so a failing p4 setup shows up
    // as the exception thrown by performCommand.
    performCommand("help");
  }

  public boolean isScmFile(File file) {
    return false;
  }

  public boolean areDirsInRepo() {
    return false;
  }

///////////////////////////////////////////////////////////////////////////////
// SCM Operations

  public boolean fileExistsInScmRepository(File file)
          throws ScmAdapterException {
    return existsInDepot(p4Fstat(file));
  }

  public boolean canEdit() {
    return true;
  }

  public void edit(File file)
          throws ScmAdapterException {
    if (!file.exists()) {
      throw new ScmAdapterException("File does not exist on disk: " + file.getAbsolutePath());
    }
    // A file on disk but unknown to the depot is opened for add instead, so edit works for both
    // new and tracked files.
    if (!fileExistsInScmRepository(file)) {
      p4Create(file, true);
    }
    else {
      p4Edit(file);
    }
  }

  public boolean isEdited(File file)
          throws ScmAdapterException {
    return isOpenForEdit(file);
  }

  public void create(File file)
          throws ScmAdapterException {
    p4Create(file);
  }

  public boolean isCreated(File file)
          throws ScmAdapterException {
    return isOpenForAdd(file);
  }

  public void delete(File file)
          throws ScmAdapterException {
    // The fstat text is read once, before any command runs, and is reused for both the delete and
    // the add/branch checks.
    String sb = p4Fstat(file);
    if (fileExistsInScmRepository(file)) {
      // Skipping files already opened for delete keeps a repeated call from issuing a second p4
      // delete.
      if (!isActionApplied(sb, file, "delete")) {
        if (file.canWrite()) {
          file.setReadOnly();
        }
        p4Delete(file);
      }
    }
    else {
      // A file only opened for add or branch has no depot revision to delete, so undoing the
      // pending action is enough before the disk copy is removed.
      if (isActionApplied(sb, file, "add") || isActionApplied(sb, file, "branch")) {
        p4Revert(file);
      }
    }
    if (file.exists()) {
      file.delete();
    }
  }

  public boolean isDeleted(File file)
          throws ScmAdapterException {
    return isOpenForDelete(file);
  }

  public void move(File source, File dest)
          throws ScmAdapterException {
    if (!source.exists()) {
      throw new ScmAdapterException("Cannot move when source does not exist: " + source.getAbsolutePath());
    }
    if (dest.exists()) {
      throw new ScmAdapterException("Move destination file already exists on disk: " + dest.getAbsolutePath());
    }

    String fstat = p4Fstat(dest);

    // A destination that is in the depot but deleted at head can be integrated onto directly; a
    // live one is accepted only if it is opened for delete, and that delete is reverted first.
    if (existsInDepot(fstat) && !isDeletedAtHead(fstat)) {
      if (!isDeleted(dest)) {
        throw new ScmAdapterException("Move destination file already exists in repository: " + dest.getAbsolutePath());
      }
      else {
        revert(dest);
      }
    }

    p4Integrate(source, dest);

    // If integrate left the destination on disk it is opened for edit; otherwise the source file
    // is renamed into place and added.
    if (dest.exists()) {
      p4Edit(dest);
    }
    else {
      source.renameTo(dest);
      p4Create(dest, true);
    }

    // A source that was only opened for add is reverted, since it has no depot revision to delete.
    if (isOpenForAdd(source)) {
      revert(source);
    }
    else {
      p4Delete(source);
    }
  }

  public ScmState getScmState(File file)
          throws ScmAdapterException {
    if (file == null) {
      return ScmState.PENDING;
    }

    String fstat = p4Fstat(file);

    ScmState fromRepository = getRepositoryScmState(fstat);
    ScmState fromLocalCmd = getLocalScmState(fstat);

    // The local action wins when one is pending, for example CHECKED_IN with a local edit gives
    // EDIT, and NOT_IN_REPOSITORY with a local add gives ADD.
    if (fromRepository == ScmState.CHECKED_IN || fromRepository == ScmState.NOT_IN_REPOSITORY) {
      if (fromLocalCmd == null) {
        return fromRepository;
      }
      return fromLocalCmd;
    }

    // A file deleted at head and added again locally maps to DELETED_AND_ADD, and one branched
    // onto it maps to DELETED_AND_BRANCH.
    if (fromRepository == ScmState.DELETED_IN_REPOSITORY) {
      if (fromLocalCmd == ScmState.ADD) {
        return ScmState.DELETED_AND_ADD;
      }
      if (fromLocalCmd == ScmState.BRANCH) {
        return ScmState.DELETED_AND_BRANCH;
      }
      return ScmState.DELETED_IN_REPOSITORY;
    }

    throw new ScmAdapterException("Unknown combination of states: repository: " + fromRepository + ", and local: " + fromLocalCmd);
  }

  private ScmState getRepositoryScmState(String fstat) {
    if (existsInDepot(fstat)) {
      if (isDeletedAtHead(fstat)) {
        return ScmState.DELETED_IN_REPOSITORY;
      }
      return ScmState.CHECKED_IN;
    }
    return ScmState.NOT_IN_REPOSITORY;
  }

  private ScmState getLocalScmState(String fstat)
          throws ScmAdapterException {
    String state = getFstatAction(fstat);
    // The action "none" means nothing is open locally, so null lets the repository state decide.
    if (state.equals("none")) {
      return null;
    }
    if (state.equals("add")) {
      return ScmState.ADD;
    }
    if (state.equals("delete")) {
      return ScmState.DELETE;
    }
    if (state.equals("edit")) {
      return ScmState.EDIT;
    }
    if (state.equals("branch")) {
      return ScmState.BRANCH;
    }
    throw new ScmAdapterException("Unknown state: " + state);
  }

  public boolean canSync() {
    return true;
  }

  public void sync(File file)
          throws ScmAdapterException {
    p4Sync(file, false);
  }

  public boolean canRevert() {
    return true;
  }

  public void revert(File... files)
          throws ScmAdapterException {
    p4Revert(files);

    String fstatOut = p4Fstat(files);
    // Splitting on the depotFile marker yields one segment per depot record, plus a leading
    // segment before the first record.
    String[] fstats = fstatOut.split("\\.\\.\\. depotFile");

    // If no files exist in the depot then delete all of the files on disk
    if (fstats.length == 1) {
      for (File file : files) {
        if (file.exists()) {
          file.delete();
        }
      }
    }

    // The first split segment precedes the first depotFile entry, so start at 1
    for (int i = 1, j = 0; i < fstats.length || j < files.length; i++) {
      // Files with this string should be sync'ed while others get deleted from disk
      if (i < fstats.length) {
        String fstat = fstats[i];
        // When this record does not belong to files[j], that file has no record, so it is deleted
        // and the same record is tried again against the next file.
        if (!isValidForFile(fstat, files[j])) {
          files[j].delete();
          j++;
          i--;
          continue;
        }

        ScmState state = getRepositoryScmState(fstat);

        // Only files that exist at head should remain; for example a reverted add ends as
        // NOT_IN_REPOSITORY and its disk copy is removed.
        boolean shouldFileExist = state == ScmState.CHECKED_IN;

        File file = files[j];
        if (shouldFileExist && !file.exists()) {
          p4Sync(file, true);
        }
        else if (!shouldFileExist && file.exists()) {
          file.delete();
        }

        // Should be read-only because that is what perforce does
        if (file.exists() && file.canWrite()) {
          file.setReadOnly();
        }
        j++;
      }
      else {
        // Files left over after the records run out have no depot entry and are removed from disk.
        files[j].delete();
        j++;
      }
    }
  }


  public boolean canSubmit() {
    return false;
  }

  public void submit(String changeDescription, File... files)
          throws ScmAdapterException {
    StringBuilder infoMessage = new StringBuilder();
    // Nothing is sent to the server; the description and file list are only printed, matching
    // canSubmit returning false.
    infoMessage.append("Simulated Perforce submit. Description: " ).append(changeDescription).append("\nFiles:\n");
    for ( File file : files ) {
      infoMessage.append(file).append("\n");
    }
    System.out.println(infoMessage);
  }

  public boolean canGetLatest() {
    return true;
  }

  public void getLatest(File file, File tempFile)
          throws ScmAdapterException {
    try {
      FileUtil.write(tempFile, p4Print(file));
    }
    catch (IOException e) {
      // shouldn't happen
      throw new RuntimeException(e);
    }
  }

  public List<String> getChangelist()
          throws ScmAdapterException {
    String rootPath = getRootPath();
    String output = performCommand(CMD_OPENED);
    BufferedReader reader = new BufferedReader(new StringReader(output));
    try {
      List<String> files = new ArrayList<String>(10);
      String line;
      while ((line = reader.readLine()) != null) {
        // Only lines starting with '/' are depot paths; the path is cut at '#', so
        // "//depot/a/b.txt#3 - edit" with root "/ws" becomes "/ws/a/b.txt".
        if (line.charAt(0) == '/') {
          String depotFile = line.substring(0, line.indexOf('#'));
          // quoteReplacement stops '$' or '\' in the root, such as a Windows path, from being read
          // as group references by replaceFirst.
          String file = depotFile.replaceFirst("//depot", Matcher.quoteReplacement(rootPath));
          files.add(file);
        }
      }
      return files;
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  private String getRootPath()
          throws ScmAdapterException {
    // The root is read from the "Root:" line of "client -o" and kept for later calls; if no such
    // line appears, the field stays null and the command runs again next time.
    if (_rootPath == null) {
      String output = performCommand(CMD_CLIENT, new String[]{"-o"});
      BufferedReader reader = new BufferedReader(new StringReader(output));
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          if (line.startsWith("Root:")) {
            _rootPath = line.substring("Root:".length()).trim();
            break;
          }
        }
      }
      catch (IOException e) {
        throw new ScmAdapterException(e);
      }
    }
    return _rootPath;
  }

}
