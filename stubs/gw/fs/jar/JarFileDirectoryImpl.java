// Stand-in for the scripting-language runtime's gw.fs.jar.JarFileDirectoryImpl, a read-only directory view of a jar (not in the repo, no registry serves it): only the members this code calls.
package gw.fs.jar;

import gw.fs.IDirectory;
import gw.fs.IDirectoryUtil;
import gw.fs.IFile;
import gw.fs.IResource;
import gw.fs.ResourcePath;
import gw.fs.physical.PhysicalDirectoryImpl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A jar file seen as a read-only directory tree: the jar itself is the root, and each entry path
 * prefix ("a/b/") is a directory below it.
 */
public class JarFileDirectoryImpl implements IDirectory {

  private final File _file;
  private final JarFileDirectoryImpl _root;
  /** "" for the root, else the entry path of this directory ending with "/". */
  private final String _prefix;
  private JarFile _jarFile;

  public JarFileDirectoryImpl(File jarFile) {
    _file = jarFile.getAbsoluteFile();
    _root = this;
    _prefix = "";
  }

  private JarFileDirectoryImpl(JarFileDirectoryImpl root, String prefix) {
    _file = root._file;
    _root = root;
    _prefix = prefix;
  }

  /** The open jar (opened on first use), or null if the file does not exist. */
  public JarFile getJarFile() {
    synchronized (_root) {
      if (_root._jarFile == null && _file.isFile()) {
        try {
          _root._jarFile = new JarFile(_file);
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
      return _root._jarFile;
    }
  }

  static String normalize(String path) {
    StringBuilder sb = new StringBuilder();
    for (String part : path.split("[/\\\\]")) {
      if (!part.isEmpty() && !part.equals(".")) {
        sb.append(sb.length() == 0 ? "" : "/").append(part);
      }
    }
    return sb.toString();
  }

  /** The entry names of the jar; none if it does not exist. */
  List<String> entryNames() {
    List<String> names = new ArrayList<String>();
    JarFile jar = getJarFile();
    if (jar != null) {
      for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
        names.add(e.nextElement().getName());
      }
    }
    return names;
  }

  public IDirectory dir(String relativePath) {
    String path = normalize(relativePath);
    return path.isEmpty() ? this : new JarFileDirectoryImpl(_root, _prefix + path + "/");
  }

  public IFile file(String relativePath) {
    return new JarEntryFileImpl(this, _prefix + normalize(relativePath));
  }

  JarFileDirectoryImpl root() {
    return _root;
  }

  public boolean mkdir() throws IOException {
    throw new UnsupportedOperationException("A jar is read-only");
  }

  public List<? extends IDirectory> listDirs() {
    TreeSet<String> names = new TreeSet<String>();
    for (String entry : entryNames()) {
      if (entry.startsWith(_prefix)) {
        int slash = entry.indexOf('/', _prefix.length());
        if (slash > _prefix.length()) {
          names.add(entry.substring(_prefix.length(), slash));
        }
      }
    }
    List<IDirectory> dirs = new ArrayList<IDirectory>();
    for (String name : names) {
      dirs.add(new JarFileDirectoryImpl(_root, _prefix + name + "/"));
    }
    return dirs;
  }

  public List<? extends IFile> listFiles() {
    TreeSet<String> names = new TreeSet<String>();
    for (String entry : entryNames()) {
      if (entry.startsWith(_prefix) && entry.length() > _prefix.length() && entry.indexOf('/', _prefix.length()) < 0) {
        names.add(entry);
      }
    }
    List<IFile> files = new ArrayList<IFile>();
    for (String name : names) {
      files.add(new JarEntryFileImpl(_root, name));
    }
    return files;
  }

  public String relativePath(IResource resource) {
    return IDirectoryUtil.relativePath(this, resource);
  }

  public void clearCaches() {
    // entries are read from the jar on each call
  }

  public boolean hasChildFile(String path) {
    return file(path).exists();
  }

  public boolean isAdditional() {
    return false;
  }

  /** For the root, the directory holding the jar; else the enclosing directory in the jar. */
  public IDirectory getParent() {
    if (_prefix.isEmpty()) {
      File parent = _file.getParentFile();
      return parent == null ? null : new PhysicalDirectoryImpl(parent);
    }
    int slash = _prefix.lastIndexOf('/', _prefix.length() - 2);
    return slash < 0 ? _root : new JarFileDirectoryImpl(_root, _prefix.substring(0, slash + 1));
  }

  public String getName() {
    if (_prefix.isEmpty()) {
      return _file.getName();
    }
    String path = _prefix.substring(0, _prefix.length() - 1);
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** The root exists if the jar does; a directory below it if some entry lies in it. */
  public boolean exists() {
    if (_prefix.isEmpty()) {
      return _file.isFile();
    }
    for (String entry : entryNames()) {
      if (entry.startsWith(_prefix)) {
        return true;
      }
    }
    return false;
  }

  public boolean delete() throws IOException {
    throw new UnsupportedOperationException("A jar is read-only");
  }

  public URI toURI() {
    return _prefix.isEmpty() ? _file.toURI() : URI.create("jar:" + _file.toURI() + "!/" + _prefix);
  }

  public ResourcePath getPath() {
    return ResourcePath.parse(_file.getPath()).join(_prefix);
  }

  public boolean isChildOf(IDirectory dir) {
    return dir.equals(getParent());
  }

  public boolean isDescendantOf(IDirectory dir) {
    return getPath().isDescendantOf(dir.getPath());
  }

  /** The jar file itself, for the root only. */
  public File toJavaFile() {
    if (!_prefix.isEmpty()) {
      throw new UnsupportedOperationException("A directory inside a jar has no java.io.File");
    }
    return _file;
  }

  public boolean isJavaFile() {
    return false;
  }

  public boolean create() {
    throw new UnsupportedOperationException("A jar is read-only");
  }

  public boolean isInJar() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JarFileDirectoryImpl && ((JarFileDirectoryImpl) o)._file.equals(_file)
        && ((JarFileDirectoryImpl) o)._prefix.equals(_prefix);
  }

  @Override
  public int hashCode() {
    return _file.hashCode() * 31 + _prefix.hashCode();
  }

  @Override
  public String toString() {
    return _file.getPath() + "!/" + _prefix;
  }
}
