// Stand-in for the open-source file library Cotta's net.sf.cotta.TDirectory (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A directory, existing or not, at a path of a file system.
 */
public class TDirectory {

  private final TFileFactory _factory;
  private final TPath _path;

  public TDirectory(TFileFactory factory, TPath path) {
    _factory = factory;
    _path = path;
  }

  public TDirectory(FileSystem fileSystem, TPath path) {
    this(new TFileFactory(fileSystem), path);
  }

  private FileSystem fs() {
    return _factory.getFileSystem();
  }

  public TPath toPath() {
    return _path;
  }

  /** The path as the file system shows it. */
  public String path() {
    return fs().pathString(_path);
  }

  public TDirectory parent() {
    TPath parent = _path.parent();
    return parent == null ? null : new TDirectory(_factory, parent);
  }

  public boolean exists() {
    return fs().dirExists(_path);
  }

  /** Creates the directory and its missing parents. */
  public TDirectory ensureExists() throws TIoException {
    if (!exists()) {
      TDirectory parent = parent();
      if (parent != null) {
        parent.ensureExists();
      }
      fs().createDir(_path);
    }
    return this;
  }

  public TFile file(String relativePath) {
    return new TFile(_factory, _path.join(relativePath));
  }

  public TDirectory dir(String relativePath) {
    return new TDirectory(_factory, _path.join(relativePath));
  }

  /** The files directly in this directory. */
  public TFile[] listFiles() throws TIoException {
    List<TFile> files = new ArrayList<TFile>();
    for (TPath path : fs().listFiles(_path)) {
      files.add(new TFile(_factory, path));
    }
    return files.toArray(new TFile[files.size()]);
  }

  /** The directories directly in this directory. */
  public TDirectory[] listDirs() throws TIoException {
    List<TDirectory> dirs = new ArrayList<TDirectory>();
    for (TPath path : fs().listDirs(_path)) {
      dirs.add(new TDirectory(_factory, path));
    }
    return dirs.toArray(new TDirectory[dirs.size()]);
  }

  /** Deletes the directory, which must be empty. */
  public void delete() throws TIoException {
    fs().deleteDirectory(_path);
  }

  /** Deletes the directory with everything in it. */
  public void deleteAll() throws TIoException {
    for (TDirectory dir : listDirs()) {
      dir.deleteAll();
    }
    for (TFile file : listFiles()) {
      file.delete();
    }
    delete();
  }

  /** Moves the directory with its content; the destination's parents are created. */
  public void moveTo(TDirectory destination) throws TIoException {
    TDirectory parent = destination.parent();
    if (parent != null) {
      parent.ensureExists();
    }
    fs().moveDirectory(_path, destination._path);
  }

  public File toJavaFile() {
    return fs().toJavaFile(_path);
  }

  public String toCanonicalPath() {
    return fs().toCanonicalPath(_path);
  }

  public void visit(FileVisitor visitor) throws TIoException {
    visitor.visit(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TDirectory && ((TDirectory) o)._path.equals(_path)
        && ((TDirectory) o).fs().equals(fs());
  }

  @Override
  public int hashCode() {
    return _path.hashCode();
  }

  @Override
  public String toString() {
    return path();
  }
}
