/*
 * Implements the IScmAdapter contract without a real source control system. Outside test mode it
 * reports states from whether a file exists and is writable, and it makes files writable on edit
 * or create. In test mode it keeps a map from canonical path to ScmState, and edit, create,
 * delete, revert, sync and submit move entries through a small state machine. The mode is fixed at
 * construction; outside test mode the map is an EmptyMap instead of a HashMap. Tests seed the map
 * with addDirectoryToRepository, addFileToRepository, setRepositoryState and setLocalState, drive
 * file operations, then read back getChangelist.
 */
package com.elnovio.pl.system.resource;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.commons.scm.IScmConsoleMonitor;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.util.EmptyMap;
import com.elnovio.util.FileUtil;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;
import gw.lang.FireTestGosuClassTypeLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an implementation for the scm gateway that does nothing but set files read/writable.
 * In test mode the scm states of files are tracked in memory.
 */
public class FileSystemAdapter implements IScmAdapter {

  /**
   * Lazily created by getInstance; the protected constructors still allow other instances, each
   * with its own map.
   */
  private static FileSystemAdapter INSTANCE;

  /**
   * Keyed by canonical path, so different spellings of the same file share one entry; a missing
   * key is reported as NOT_IN_REPOSITORY by getScmState in test mode.
   */
  private final Map<String, ScmState> _virtualScm;
  private final boolean _isTestMode;

  public static FileSystemAdapter getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new FileSystemAdapter();
    }

    return INSTANCE;
  }

  protected FileSystemAdapter() {
    // The mode is read once here and cannot change later, since _isTestMode is final.
    this(isTestMode());
  }

  protected FileSystemAdapter(boolean isTestMode) {
    _isTestMode = isTestMode;

    if (_isTestMode) {
      _virtualScm = new HashMap<>();
    } else {
      _virtualScm = new EmptyMap();
    }
  }

  public boolean isInTestMode() {
    return _isTestMode;
  }

  private static boolean isTestMode() {
    // True when either the test runner or the FireTest class loader reports a running test.
    return InitTab.isRunningTests() || FireTestGosuClassTypeLoader.instance().isRunningFireTest();
  }

  @Override
  public boolean canGetLatest() {
    return false;
  }

  @Override
  public void getLatest(File file, File tempFile) throws ScmAdapterException {

  }

  @Override
  public boolean isActuallySCM() {
    return false;
  }

  public String getDisplayName() {
    return "[Default] No Source Control";
  }

  public void testConfiguration() {
  }

  public void setConsoleMonitor(IScmConsoleMonitor monitor) {
  }

  public boolean isScmFile(File file) {
    // there is no SCM repository with the file system adapter so there shouldn't be any such files
    return false;
  }

  public boolean areDirsInRepo() {
      return true;
  }

  public boolean fileExistsInScmRepository(File file) throws ScmAdapterException {
    // Goes through getScmState, so outside test mode any existing file counts as present. In test
    // mode pending adds and branches are excluded, while DELETED_IN_REPOSITORY or DELETE still
    // count as present.
    ScmState state = getScmState(file);
    return state != null &&
        state != ScmState.NOT_IN_REPOSITORY &&
        state != ScmState.ADD &&
        state != ScmState.BRANCH;
  }

  public boolean canEdit() {
    return true;
  }

  public void edit(File file) throws ScmAdapterException {
    try {
      // Editing requires the file on disk; unlike create, edit never makes the file.
      if (!file.exists()) {
        throw new ScmAdapterException("File does not exist on disk: " + file.getAbsolutePath());
      }

      ScmState state = _virtualScm.get(file.getCanonicalPath());

      // Unknown, NOT_IN_REPOSITORY or BRANCH become ADD; deleted-in-repository states become
      // DELETED_AND_ADD; CHECKED_IN and DELETE become EDIT; any other state, such as ADD or EDIT,
      // is left as it is.
      if (state == null || state == ScmState.NOT_IN_REPOSITORY || state == ScmState.BRANCH) {
        _virtualScm.put(file.getCanonicalPath(), ScmState.ADD);
      } else if (state == ScmState.DELETED_IN_REPOSITORY || state == ScmState.DELETED_AND_BRANCH) {
        _virtualScm.put(file.getCanonicalPath(), ScmState.DELETED_AND_ADD);
      } else if (state == ScmState.CHECKED_IN || state == ScmState.DELETE) {
        _virtualScm.put(file.getCanonicalPath(), ScmState.EDIT);
      }

      // This runs in both modes. Outside test mode it is the visible effect of edit: getScmState
      // then reports the existing writable file as EDIT.
      if (!file.canWrite()) {
        FileUtil.makeWritable(file);
      }
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  /**
   * Example: outside test mode a writable existing file reads as EDIT, so this returns true for
   * it.
   */
  public boolean isEdited(File file) throws ScmAdapterException {
    ScmState state = getScmState(file);
    return state == ScmState.EDIT;
  }

  public void create(File file) throws ScmAdapterException {
    // The public form insists the file is not on disk yet; the private overload can skip that
    // check.
    create(file, false);
  }

  /**
   * allowFileToExistBeforeAdd only lifts the on-disk check; the state checks below still apply.
   */
  private void create(File file, boolean allowFileToExistBeforeAdd) throws ScmAdapterException {
    try {
      if (!allowFileToExistBeforeAdd && file.exists()) {
        throw new ScmAdapterException("Cannot add a file that already exists: " + file);
      }

      ScmState state = _virtualScm.get(file.getCanonicalPath());
      // Untracked states become ADD, or DELETED_AND_ADD when the repository copy was deleted.
      // Pending adds and branches collapse to ADD or DELETED_AND_ADD. Any tracked state, such as
      // CHECKED_IN or EDIT, is rejected.
      ScmState newState;

      // switch on state
      if  (state == null || state == ScmState.DELETED_IN_REPOSITORY || state == ScmState.NOT_IN_REPOSITORY) {
        // The file is created empty only when missing, which can only be the case here when
        // allowFileToExistBeforeAdd is true.
        if (!file.exists()) {
          file.getParentFile().mkdirs(); // make sure we have parent dirs
          file.createNewFile();
        }

        FileUtil.makeWritable(file);
        // Example: DELETED_IN_REPOSITORY gives DELETED_AND_ADD, while null or NOT_IN_REPOSITORY
        // gives ADD.
        newState = state == ScmState.DELETED_IN_REPOSITORY
            ? ScmState.DELETED_AND_ADD
            : ScmState.ADD;
      }
      else if ( state == ScmState.ADD || state == ScmState.DELETED_AND_ADD
        || state == ScmState.BRANCH || state == ScmState.DELETED_AND_BRANCH)
      {
        if (!file.exists()) {
          file.getParentFile().mkdirs(); // make sure we have parent dirs
          file.createNewFile();
        }

        FileUtil.makeWritable(file);
        // BRANCH becomes ADD and DELETED_AND_BRANCH becomes DELETED_AND_ADD, so a branched file
        // created again is tracked as a plain add.
        newState = state == ScmState.DELETED_AND_ADD || state == ScmState.DELETED_AND_BRANCH
            ? ScmState.DELETED_AND_ADD
            : ScmState.ADD;
      }
      else {
        throw new ScmAdapterException("File exists in depot: " + file + "(" + state + ")");
      }

      // The state is recorded only after the file is on disk, so an IOException while creating it
      // leaves the old state in place.
      _virtualScm.put(file.getCanonicalPath(), newState);
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  public boolean isCreated(File file) throws ScmAdapterException {
    try {
      ScmState state = _virtualScm.get(file.getCanonicalPath());
      // Reads the map directly rather than through getScmState, so unlike isEdited it has no
      // disk-based fallback outside test mode.
      return state == ScmState.ADD || state == ScmState.DELETED_AND_ADD;
    } catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  public void delete(File file) throws ScmAdapterException {
    try {
      ScmState state = _virtualScm.get(file.getCanonicalPath());
      ScmState newState;

      // Pending adds or branches go back to NOT_IN_REPOSITORY, and their deleted-in-repository
      // variants go to DELETED_IN_REPOSITORY. Tracked files (CHECKED_IN, EDIT) become DELETE. Any
      // other state is written back unchanged.
      if (state == ScmState.ADD || state == ScmState.BRANCH) {
        newState = ScmState.NOT_IN_REPOSITORY;
      } else if (state == ScmState.DELETED_AND_ADD || state == ScmState.DELETED_AND_BRANCH) {
        newState = ScmState.DELETED_IN_REPOSITORY;
      } else if (state == ScmState.CHECKED_IN || state == ScmState.EDIT) {
        newState = ScmState.DELETE;
      } else {
        newState = state;
      }

      _virtualScm.put(file.getCanonicalPath(), newState);

      // The disk deletion follows the state update, so a file that fails to delete still has its
      // new state recorded.
      if (file.exists()) {
        file.delete();
        // a directory that is still present after the delete is reported as an error
        if (file.exists() && file.isDirectory()) {
          throw new ScmAdapterException("The directory could not be deleted. Please consult your source control system administrator.");
        }
      }
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  public boolean isDeleted(File file) throws ScmAdapterException {
    try {
      ScmState state = _virtualScm.get(file.getCanonicalPath());
      // Only DELETE counts; once the deletion is submitted the state is DELETED_IN_REPOSITORY and
      // this returns false.
      return state == ScmState.DELETE;
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  public void move(File source, File target) throws ScmAdapterException {
    // Move is create on the target, then a content copy, then delete of the source, so it follows
    // create's rules: the target must be absent on disk and untracked. If the copy fails, the
    // target stays created and the source is untouched.
    if (!source.exists()) {
      throw new ScmAdapterException("Source file does not exist: " + source.getAbsolutePath());
    }

    try {
      create(target, false);
      FileUtil.copyFile(source, target);
      delete(source);
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  /**
   * A null file gives PENDING. In test mode the map decides, and an unknown path is
   * NOT_IN_REPOSITORY. Otherwise the disk decides: a writable existing file is EDIT, a read-only
   * one CHECKED_IN, and a missing one NOT_IN_REPOSITORY. IOException is rethrown unchecked because
   * no checked exception is declared.
   */
  public ScmState getScmState(File file) {
    try {
      if (file == null) {
        return ScmState.PENDING;
      } else if ( _isTestMode ) {
        ScmState state = _virtualScm.get(file.getCanonicalPath());
        if ( state == null ) {
          return ScmState.NOT_IN_REPOSITORY;
        } else {
          return state;
        }
      } else {
          if (file.exists()) {
              return file.canWrite() ? ScmState.EDIT : ScmState.CHECKED_IN;
          } else {
              return ScmState.NOT_IN_REPOSITORY;
          }
      }
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  public boolean canSync() {
    // sync, revert and submit are advertised only in test mode, where the map gives them states to
    // act on.
    return _isTestMode;
  }

  public void sync(File file) throws ScmAdapterException {
    try {
      ScmState state = _virtualScm.get(file.getCanonicalPath());
      // Only a CHECKED_IN entry whose file is missing is restored, as an empty read-only file; no
      // content is brought back.
      if ( state != null && !file.exists() && state == ScmState.CHECKED_IN) {
        file.getParentFile().mkdirs();
        try {
          file.createNewFile();
          file.setReadOnly();
        }
        catch (IOException e) {
          throw new ScmAdapterException(e);
        }
      }
    }
    catch (IOException ioe) {
      throw new ScmAdapterException(ioe);
    }
  }

    public boolean canRevert() {
        return _isTestMode;
    }

    public void revert(File... files) throws ScmAdapterException {
    for(File file: files) {
      try {
        ScmState oldState = _virtualScm.get(file.getCanonicalPath());

        // A path with no entry is treated as never tracked: its file is deleted and no entry is
        // added.
        if ( oldState == null ) {
          if ( file.exists() ) {
            file.delete();
          }
        } else {
          ScmState newState;
          // States without a committed copy lose the file on disk and collapse to their
          // repository-side state. Every other state is restored as CHECKED_IN. Example: EDIT on
          // an existing file keeps its content, is made read-only and then reads CHECKED_IN.
          if ( oldState == ScmState.DELETED_IN_REPOSITORY ||
              oldState == ScmState.NOT_IN_REPOSITORY ||
              oldState == ScmState.DELETED_AND_ADD ||
              oldState == ScmState.DELETED_AND_BRANCH ||
              oldState == ScmState.ADD ||
              oldState == ScmState.BRANCH
          ) {
            if ( file.exists() ) {
              file.delete();
            }

            // collapse states...
            if ( oldState == ScmState.ADD || oldState == ScmState.BRANCH) {
              newState = ScmState.NOT_IN_REPOSITORY;
            } else if ( oldState == ScmState.DELETED_AND_ADD || oldState == ScmState.DELETED_AND_BRANCH) {
              newState = ScmState.DELETED_IN_REPOSITORY;
            } else {
              newState = oldState;
            }
          } else {
            file.getParentFile().mkdirs();
            if (!file.exists()) {
              file.createNewFile();
            }

            file.setReadOnly();
            newState = ScmState.CHECKED_IN;
          }

          _virtualScm.put(file.getCanonicalPath(), newState);
        }
      }
      catch (IOException ioe) {
        throw new ScmAdapterException(ioe);
      }
    }
  }

  public boolean canSubmit() {
    return _isTestMode;
  }

  /**
   * Pending adds and edits become CHECKED_IN, and DELETE becomes DELETED_IN_REPOSITORY. BRANCH,
   * DELETED_AND_BRANCH and unknown paths stay as they are, and no file on disk is touched.
   */
  public void submit(String changeDescription, File... files) throws ScmAdapterException {
    try {
      for(File file: files) {
        String path = file.getCanonicalPath();
        ScmState state = _virtualScm.get(path);
        if ( state == ScmState.ADD || state == ScmState.EDIT || state == ScmState.DELETED_AND_ADD) {
          _virtualScm.put(path, ScmState.CHECKED_IN);
        } else if ( state == ScmState.DELETE ) {
          _virtualScm.put(path, ScmState.DELETED_IN_REPOSITORY);
        }
      }
    }
    catch (IOException e) {
      throw new ScmAdapterException(e);
    }
  }

  /**
   * Same transitions as submit, applied to every entry; setValue changes entries in place during
   * the iteration.
   */
  public void fullCommit() {
    for(Map.Entry<String, ScmState> entry : _virtualScm.entrySet()) {
      if ( entry.getValue() == ScmState.ADD || entry.getValue() == ScmState.EDIT || entry.getValue() == ScmState.DELETED_AND_ADD) {
        entry.setValue(ScmState.CHECKED_IN);
      } else if ( entry.getValue() == ScmState.DELETE) {
        entry.setValue(ScmState.DELETED_IN_REPOSITORY);
      }
    }
  }

  public List<String> getChangelist() throws ScmAdapterException {
    List<String> changelist = new ArrayList<String>(_virtualScm.size());
    for(Map.Entry<String, ScmState> entry : _virtualScm.entrySet()) {
      // Settled states are skipped, so the result lists each path with pending work, such as ADD,
      // EDIT, DELETE or BRANCH.
      if ( entry.getValue() == ScmState.CHECKED_IN ||
         entry.getValue() == ScmState.NOT_IN_REPOSITORY ||
         entry.getValue() == ScmState.DELETED_IN_REPOSITORY)
      {
        continue;
      }
      changelist.add(entry.getKey());
    }
    return changelist;
  }

  public void reset() {
    // Forgets every state; afterwards, in test mode, each path reads as NOT_IN_REPOSITORY.
    _virtualScm.clear();
  }

  public void addDirectoryToRepository(File dir) {
    // The assertion is checked only with assertions enabled. Each file the walk visits is marked
    // CHECKED_IN; an IOException for one file is printed and skipped, so the rest are still
    // recorded.
    assert dir.exists() && dir.isDirectory();
    FileUtil.eachFileInTree(dir, new FileBlock() {
      public void run(File file) {
        try {
          _virtualScm.put(file.getCanonicalPath(), ScmState.CHECKED_IN);
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void addFileToRepository(File file) throws IOException {
    // Marks a path as committed while it is absent on disk, a state that sync and revert then turn
    // into an empty read-only file.
    assert !file.exists();
    _virtualScm.put(file.getCanonicalPath(), ScmState.CHECKED_IN);
  }

  public void setRepositoryState(File file, boolean checkedInRepository, boolean deletedInRepository) throws IOException {
    // checkedInRepository false overrides deletedInRepository: (false, true) still gives
    // NOT_IN_REPOSITORY.
    if ( checkedInRepository ) {
      _virtualScm.put(file.getCanonicalPath(), deletedInRepository ?
          ScmState.DELETED_IN_REPOSITORY : ScmState.CHECKED_IN);
    } else {
      _virtualScm.put(file.getCanonicalPath(), ScmState.NOT_IN_REPOSITORY);
    }
  }

  public void setLocalState(File file, ScmState localScmState) throws IOException {
    // Has no effect outside test mode. Unknown or NOT_IN_REPOSITORY may move to ADD or BRANCH.
    // From DELETED_IN_REPOSITORY, ADD gives DELETED_AND_ADD, BRANCH gives DELETED_AND_BRANCH, and
    // anything else keeps the state. CHECKED_IN may move to EDIT or DELETE. Any other current
    // state throws IllegalArgumentException, and the asserts check the requested state only with
    // assertions enabled.
    if ( _isTestMode ) {
      ScmState newState;
      ScmState oldState = _virtualScm.get(file.getCanonicalPath());

      if ( oldState == null || oldState == ScmState.NOT_IN_REPOSITORY ) {
        assert localScmState == ScmState.ADD || localScmState == ScmState.BRANCH : file.getName();
        newState = localScmState;

      } else if (oldState == ScmState.DELETED_IN_REPOSITORY) {
        if ( localScmState == ScmState.ADD ) {
          newState = ScmState.DELETED_AND_ADD;
        } else if ( localScmState == ScmState.BRANCH ) {
          newState = ScmState.DELETED_AND_BRANCH;
        }
        else {
          newState = ScmState.DELETED_IN_REPOSITORY;
        }

      } else if (oldState == ScmState.CHECKED_IN) {
        assert localScmState == ScmState.EDIT || localScmState == ScmState.DELETE : file.getName();
        newState = localScmState;
      } else{
        throw new IllegalArgumentException("Incompatible states, trying to set local state from " + oldState + " to " + localScmState);
      }
      _virtualScm.put(file.getCanonicalPath(), newState);
    }
  }

}
