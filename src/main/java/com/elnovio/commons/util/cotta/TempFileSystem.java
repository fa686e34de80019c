/*
 * Confines a PhysicalFileSystem to a new temporary directory. Each method except pathString joins
 * its path arguments onto the temp root through transform. Transform checks the result by
 * canonical path, so callers pass root-relative paths and cannot reach files outside the root. The
 * directory is created in the constructor and stays until close deletes it together with
 * everything in it.
 */
package com.elnovio.commons.util.cotta;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import net.sf.cotta.FileSystem;
import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.TResource;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.physical.PhysicalFileSystem;

/**
 * A file system implementation that uses a temp directory.
 */
public class TempFileSystem implements FileSystem, TResource {
  private final TDirectory _tempDir;
  /**
   * All real disk I/O goes through this delegate, and only after transform has rebased the path.
   */
  private final FileSystem _fileSystemDelegate = new PhysicalFileSystem();

  public TempFileSystem() throws IOException {
    // createTempDir can be overridden, and it runs here, before any subclass field has been
    // initialized.
    _tempDir = createTempDir();
  }

  /**
   * Creates and returns the temporary directory.
   */
  protected TDirectory createTempDir() throws IOException {
    // The runtime class's simple name is used to name the directory, so a subclass's directories
    // carry the subclass's name.
    TDirectory tempDir = TFileFactory.directoryFromJavaFile(FileUtil.createTempDir(this.getClass().getSimpleName()));
    LoggerCategory.TEST.info("temp file system extracted to " + tempDir.path());
    return tempDir;
  }

  public TDirectory getTempDir() {
    return _tempDir;
  }

  public void close() throws TIoException {
    LoggerCategory.TEST.info("cleaning up temp file system at " + _tempDir.path());
    // The existence check means a second close finds no directory and skips the deletion.
    if (_tempDir.exists()) {
      _tempDir.deleteAll();
    }
  }

  @Override
  public boolean fileExists(final TPath path) {
    return _fileSystemDelegate.fileExists(transform(path));
  }

  @Override
  public void createFile(final TPath path) throws TIoException {
    _fileSystemDelegate.createFile(transform(path));
  }

  public void deleteFile(final TPath path) throws TIoException {
    _fileSystemDelegate.deleteFile(transform(path));
  }

  @Override
  public boolean dirExists(final TPath path) {
    return _fileSystemDelegate.dirExists(transform(path));
  }

  @Override
  public void createDir(final TPath path) throws TIoException {
    _fileSystemDelegate.createDir(transform(path));
  }

  @Override
  public TPath[] listDirs(final TPath path) throws TIoException {
    return _fileSystemDelegate.listDirs(transform(path));
  }

  @Override
  public TPath[] listFiles(final TPath path) throws TIoException {
    return _fileSystemDelegate.listFiles(transform(path));
  }

  @Override
  public InputStream createInputStream(final TPath path) throws TIoException {
    return _fileSystemDelegate.createInputStream(transform(path));
  }

  @Override
  public FileChannel createInputChannel(final TPath path) throws TIoException {
    return _fileSystemDelegate.createInputChannel(transform(path));
  }

  @Override
  public OutputStream createOutputStream(final TPath path, final OutputMode mode) throws TIoException {
    return _fileSystemDelegate.createOutputStream(transform(path), mode);
  }

  @Override
  public FileChannel createOutputChannel(TPath path, OutputStream outputStream) throws TIoException {
    return _fileSystemDelegate.createOutputChannel(transform(path), outputStream);
  }

  @Override
  public void deleteDirectory(final TPath path) throws TIoException {
    _fileSystemDelegate.deleteDirectory(transform(path));
  }

  @Override
  public void moveFile(final TPath source, final TPath destination) throws TIoException {
    _fileSystemDelegate.moveFile(transform(source), transform(destination));
  }

  @Override
  public void moveDirectory(final TPath source, final TPath destination) throws TIoException {
    _fileSystemDelegate.moveDirectory(transform(source), transform(destination));
  }

  @Override
  public String pathString(final TPath path) {
    // This path is not passed through transform, so the result describes the path as given, not
    // its location under the temp root.
    return _fileSystemDelegate.pathString(path);
  }

  @Override
  public long fileLength(final TPath path) {
    return _fileSystemDelegate.fileLength(transform(path));
  }

  @Override
  public File toJavaFile(final TPath path) {
    return _fileSystemDelegate.toJavaFile(transform(path));
  }

  @Override
  public String toCanonicalPath(final TPath path) {
    return _fileSystemDelegate.toCanonicalPath(transform(path));
  }

  @Override
  public long fileLastModified(TPath path) {
    return _fileSystemDelegate.fileLastModified(transform(path));
  }

  /**
   * Maps the given path into the temp directory, refusing paths that end up outside the temp root.
   */
  private TPath transform(TPath path) {
    // relative to our transformed tmp.

    TPath root = _tempDir.toPath();
    // If the path has ".." segments that climb above the root, the canonical form of the joined
    // path no longer starts with the root, and the check below refuses it.
    TPath transformed = root.join(path);
    if (!isWithin(root, transformed)) {
      // transform declares no checked exception, so the TIoException goes through
      // ExceptionUtil.throwUnchecked, which lets methods like fileExists report it too.
      ExceptionUtil.throwUnchecked(new TIoException(transformed, "cannot go outside of temp root"));
    }
    return transformed;
  }

  /**
   * Canonical paths resolve ".." segments and symbolic links, so the comparison is made between
   * real locations on disk.
   */
  private boolean isWithin(TPath root, TPath candidate) {
    try {
      String rootPath = _fileSystemDelegate.toJavaFile(root).getCanonicalPath();
      String candidatePath = _fileSystemDelegate.toJavaFile(candidate).getCanonicalPath();
      // The separator is appended so that a sibling such as "/tmp/abc2" does not pass as being
      // inside the root "/tmp/abc"; the root itself matches through equals.
      return candidatePath.equals(rootPath) || candidatePath.startsWith(rootPath + File.separator);
    } catch (IOException e) {
      // A path that cannot be made canonical counts as outside the root, so it is refused.
      return false;
    }
  }
}
