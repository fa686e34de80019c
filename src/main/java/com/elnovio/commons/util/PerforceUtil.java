/*
 * Drives the p4 command line to mirror generated or copied files into a Perforce workspace. Each
 * operation is one p4 command run through CmdLineUtil, and any non-zero exit becomes an
 * IllegalArgumentException carrying the command and its output. p4OpenForEditIfChanged compares a
 * FileBuffer with the target and opens and rewrites it only when they differ. sync walks two
 * trees, using it to copy changed files and p4-deleting files missing from the source.
 */
package com.elnovio.commons.util;

import com.elnovio.commons.io.StreamBlock;
import com.elnovio.util.FileUtil;

import gw.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
* Perforce utility for adding and editing files.
*/
public class PerforceUtil {
  private static final String DEFAULT_P4_COMMAND = "p4";

  private String _p4Command;

  public PerforceUtil(String p4Command) {
    _p4Command = p4Command;
  }

  public PerforceUtil() {
    this(DEFAULT_P4_COMMAND);
  }

  /**
   * A missing file is created first so the add has something on disk to open.
   */
  public void addOrEdit(File srcFile) throws IOException {
    if (!srcFile.exists()) {
      srcFile.createNewFile();
    }

    runP4Command("edit " + srcFile.getCanonicalPath()); // editing should happen first
    runP4Command("add " + srcFile.getCanonicalPath());
  }

  public void edit(File srcFile) throws IOException {
    runP4Command("edit " + srcFile.getCanonicalPath());
  }

  public void delete(File srcFile) throws IOException {
    runP4Command("delete " + srcFile.getCanonicalPath());
  }

  // returns output of p4 opened
  public String opened() throws IOException {
    return runP4Command("opened");    
  }

  public void revertUnchanged(File srcFile) throws IOException {
    runP4Command("revert -a " + srcFile.getCanonicalPath());
  }

  public String openedFiles(String _rootDepotDir, String _rootDevDir) throws IOException {
    // replaceAll reads _rootDepotDir as a regex, and _rootDevDir is quoted so that '$' and
    // '\' are taken literally.
    return opened().replaceAll(_rootDepotDir, java.util.regex.Matcher.quoteReplacement(_rootDevDir));
  }

  private String runP4Command(String command) throws IOException {
    // The configured executable, "p4" by default, is put in front of every command.
    command = _p4Command + " " + command;

    StringBuffer out = new StringBuffer();
    if (CmdLineUtil.execCmdLine(command, null, out) != 0) {
      throw new IllegalArgumentException("could not execute command " + command + " reason = " + out);
    }
    return out.toString();
  }

  /**
   * A new target is always added and written; an existing one is opened and overwritten only when
   * the buffer differs, blank lines aside, so unchanged files stay unopened.
   */
  public void p4OpenForEditIfChanged(FileBuffer tempFile, File targetFile) throws IOException {
    if (targetFile.exists()) {
      if (tempFile.differsFrom(targetFile)) {
        addOrEdit(targetFile);
        tempFile.copyTo(targetFile);
        System.out.println(" - modified " + targetFile);
      }
    } else {
      addOrEdit(targetFile);
      tempFile.copyTo(targetFile);
      System.out.println(" - added " + targetFile);
    }
  }

  private static final FileFilter ALL_FILES = new FileFilter() {
    public boolean accept(File pathname) {
      return true;
    }
  };

  public void sync(final File dst, File src) throws IOException {
    sync(dst, src, ALL_FILES);
  }

  /**
   * Recurses over the union of entry names in dst and src that pass the filter. Names found only
   * in dst are visited with a nonexistent src, which ends in syncFiles deleting the dst file
   * through p4.
   */
  public void sync(File dst, File src, FileFilter filter) throws IOException {
    Set<String> dstFileNames;
    File[] dstFiles = dst.listFiles(filter);
    if (dstFiles != null) {
      dstFileNames = new HashSet<String>();
      for(File dstFile : dstFiles) {
        dstFileNames.add(dstFile.getName());
      }
    } else {
      // A dst that is not a directory lists as null and contributes no names.
      dstFileNames = Collections.emptySet();
    }

    File[] srcFiles = src.listFiles(filter);
    if (srcFiles != null) {
      for (File srcFile : srcFiles) {
        dstFileNames.remove(srcFile.getName());
        sync(new File(dst, srcFile.getName()), srcFile, filter);
      }
    }

    for (String removedFileName : dstFileNames) {
      sync(new File(dst, removedFileName), new File(src, removedFileName), filter);
    }

    // At a leaf, a dst file is updated or deleted to match src; a src file with no file at dst is
    // copied after removing whatever sits at dst. When neither is a file, only the recursion above
    // applies.
    if (FileUtil.isFile(dst)) {
      syncFiles(dst, src);
    } else if (FileUtil.isFile(src)) {
      dst.delete();
      syncFiles(dst, src);
    }

  }

  private void syncFiles(final File dstFile, File srcFile) throws IOException {
    if (FileUtil.isFile(srcFile)) {
      final FileBuffer fileBuf = new FileBuffer();
      FileUtil.readBytes(srcFile, new StreamBlock<BufferedInputStream>() {
        public void run(BufferedInputStream stream) throws IOException {
          StreamUtil.copy(stream, fileBuf.getWriter());
        }
      });
      // Parent directories are created so a new target in a new folder can be written.
      dstFile.getParentFile().mkdirs();
      p4OpenForEditIfChanged(fileBuf, dstFile);
    } else {
      delete(dstFile);
      System.out.println(" - deleted " + dstFile);
    }
  }
}
