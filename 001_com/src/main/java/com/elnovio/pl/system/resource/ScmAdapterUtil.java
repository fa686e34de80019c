package com.elnovio.pl.system.resource;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Default file actions like move/create/edit/delete should  be performed on files in the context
 * of their scm state - protection from scm mistakes.
 */
public class ScmAdapterUtil {

  /**
   * Tests the file for writability. A file that does not exist counts as writable.
   *
   * @return true if the file can be 'written' to
   */
  public static boolean canWriteToFile(File file) {
    // Null is not writable, and a file that does not exist counts as writable.
    return file != null && (!file.exists() || file.canWrite());
  }

  /**
   * Filters out files with bad state - missing content or incongruent state
   *
   * @param adapter the adapter used to look up scm states
   * @param files the files to check
   * @return the files that should be submitted
   * @throws ScmAdapterException if any file has a bad state
   */
  public static List<File> filterFilesForSubmitAndThrowIfNecessary(IScmAdapter adapter, File... files) throws ScmAdapterException {
    List<File> filesToSubmit = new ArrayList<File>();
    // Problems are collected so that one exception reports every bad file, one per line.
    StringBuilder stringBuilder = new StringBuilder();

    for (File file : files) {
      // Read-only files are rejected before any state lookup and are never submitted.
      if (file.exists() && !file.canWrite()) {
        stringBuilder.append("File is read-only (").append(file.getAbsolutePath()).append(")\n");
        continue;
      }

      IScmAdapter.ScmState state = adapter.getScmState(file);
      if (state == IScmAdapter.ScmState.NOT_IN_REPOSITORY) {
        stringBuilder.append("No SCM state is known for file (").append(file.getAbsolutePath()).append(")\n");
      } else if (file.exists() && state == IScmAdapter.ScmState.DELETE) {
          if (!file.isDirectory()) // Directories are deleted but remain on the client
              stringBuilder.append("Deleted file exists on disk (").append(file.getAbsolutePath()).append(")\n");
          else
              filesToSubmit.add(file);
      }
      else if (!file.exists() && (state == IScmAdapter.ScmState.ADD || state == IScmAdapter.ScmState.DELETED_AND_ADD)) {
        stringBuilder.append("Added file does not exist on disk (").append(file.getAbsolutePath()).append(")\n");
      }
      else if (!file.exists() && state == IScmAdapter.ScmState.EDIT) {
        stringBuilder.append("Edited file does not exist on disk (").append(file.getAbsolutePath()).append(")\n");
      }
      else if (state != IScmAdapter.ScmState.CHECKED_IN) {
        filesToSubmit.add(file);
      }
      else {
        // CHECKED_IN files have nothing to submit and are dropped without error.
        assert state == IScmAdapter.ScmState.CHECKED_IN;
      }
    }
    if (stringBuilder.length() > 0) {
      throw new ScmAdapterException(stringBuilder.toString());
    }
    return filesToSubmit;
  }

}
