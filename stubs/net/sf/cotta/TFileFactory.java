// Stand-in for the open-source file library Cotta's net.sf.cotta.TFileFactory (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

import java.io.File;

import net.sf.cotta.physical.PhysicalFileSystem;

/**
 * Makes TFile and TDirectory objects on one file system (on disk unless another is given).
 */
public class TFileFactory {

  private final FileSystem _fileSystem;

  public TFileFactory() {
    this(PhysicalFileSystem.instance);
  }

  public TFileFactory(FileSystem fileSystem) {
    _fileSystem = fileSystem;
  }

  public FileSystem getFileSystem() {
    return _fileSystem;
  }

  public TFile file(String path) {
    return new TFile(this, TPath.parse(path));
  }

  public TDirectory dir(String path) {
    return new TDirectory(this, TPath.parse(path));
  }

  /** The directory on disk at the file's absolute path. */
  public static TDirectory physicalDir(File dir) {
    return new TFileFactory().dir(dir.getAbsolutePath());
  }

  /** The directory on disk at the given path. */
  public static TDirectory physicalDir(String path) {
    return physicalDir(new File(path));
  }

  /** The file on disk at the file's absolute path. */
  public static TFile physicalFile(File file) {
    return new TFileFactory().file(file.getAbsolutePath());
  }

  public static TDirectory directoryFromJavaFile(File dir) {
    return physicalDir(dir);
  }
}
