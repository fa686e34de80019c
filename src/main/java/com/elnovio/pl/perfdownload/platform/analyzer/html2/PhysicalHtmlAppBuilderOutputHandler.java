/*
 * Writes the files of a generated HTML app under a directory on disk. initialize runs first: it
 * clears the output path and creates it again as an empty directory. getOutputStream then resolves
 * each relative path under that directory, creates any missing parent directories and returns a
 * stream over a new file. Only one stream may be open at a time, which _wasClosed tracks.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhysicalHtmlAppBuilderOutputHandler implements HtmlAppBuilderOutputHandler {

  private final String _outputDir;
  private boolean _wasClosed = true;
  private final DuplicateDirDifferentCaseOutputPathVerifier _pathVerifier;

  public PhysicalHtmlAppBuilderOutputHandler(String outputDir) {
    _outputDir = outputDir;
    _pathVerifier = new DuplicateDirDifferentCaseOutputPathVerifier();
  }

  @Override
  public void initialize() {
    // Replace whatever exists at the output path with an empty directory
    final File dir = new File(_outputDir);
    // A plain file at the output path is deleted, so the path can become a directory.
    if (dir.exists() && !dir.isDirectory()) {
      boolean deleted = dir.delete();
      if (!deleted) {
        throw new IllegalStateException("Could not delete file: " + _outputDir);
      }
    }
    if (dir.exists()) {
      FileUtil.deleteDirectoryRecursively(dir);
    }
    if (!dir.exists()) {
      // mkdir creates only the last path element, so the output directory's parent must already
      // exist.
      boolean created = dir.mkdir();
      if (!created) {
        throw new IllegalStateException("Could not create output dir: " + _outputDir);
      }
    }
  }

  @Override
  public void mkdirs(String path) {
    new File(_outputDir, path).mkdirs();
  }

  @Override
  public void mkdirsParent(String path) {
    new File(_outputDir, path).getParentFile().mkdirs();
  }

  @Override
  public void mkdirs(String parent, String child) {
    new File(new File(_outputDir, parent), child).mkdirs();
  }

  @Override
  public OutputStream getOutputStream(String path) throws FileNotFoundException {
    // The check runs before any directory or file is created for the path.
    _pathVerifier.verify(path);
    final File file = new File(_outputDir, path);
    // Parents are created for every file, so callers need not call mkdirsParent first.
    file.getParentFile().mkdirs();
    if (!_wasClosed) {
      throw new IllegalStateException("Previous zip entry was not closed before putting new entry");
    }
    _wasClosed = false;
    // Opening a FileOutputStream replaces any existing content of that file.
    return new OutputStreamWrapper(new FileOutputStream(file));
  }

  /**
   * Only the single-byte write is overridden, so the inherited array writes pass through it one
   * byte at a time.
   */
  private final class OutputStreamWrapper extends OutputStream {

    private final FileOutputStream _fos;

    private OutputStreamWrapper(FileOutputStream fos) {
      _fos = fos;
    }

    @Override
    public void write(int b) throws IOException {
      _fos.write(b);
    }

    @Override
    public void close() throws IOException {
      // The file is closed first; clearing the flag then allows the next getOutputStream call.
      _fos.close();
      _wasClosed = true;
    }

  }

}
