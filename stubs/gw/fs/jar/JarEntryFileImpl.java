// Stand-in for the scripting-language runtime's gw.fs.jar file entries of a jar (read-only) (not in the repo, no registry serves it): only the members this code calls.
package gw.fs.jar;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.IFileUtil;
import gw.fs.ResourcePath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A file entry of a jar, read-only.
 */
public class JarEntryFileImpl implements IFile {

  private final JarFileDirectoryImpl _root;
  private final String _name;

  JarEntryFileImpl(JarFileDirectoryImpl root, String entryName) {
    _root = root.root();
    _name = entryName;
  }

  private JarEntry entry() {
    JarFile jar = _root.getJarFile();
    return jar == null ? null : jar.getJarEntry(_name);
  }

  public InputStream openInputStream() throws IOException {
    JarEntry entry = entry();
    if (entry == null || entry.isDirectory()) {
      throw new IOException("No such file in " + _root + ": " + _name);
    }
    return _root.getJarFile().getInputStream(entry);
  }

  public OutputStream openOutputStream() throws IOException {
    throw new UnsupportedOperationException("A jar is read-only");
  }

  public OutputStream openOutputStreamForAppend() throws IOException {
    throw new UnsupportedOperationException("A jar is read-only");
  }

  public String getExtension() {
    return IFileUtil.getExtension(this);
  }

  public String getBaseName() {
    return IFileUtil.getBaseName(this);
  }

  public IDirectory getParent() {
    int slash = _name.lastIndexOf('/');
    return slash < 0 ? _root : _root.dir(_name.substring(0, slash));
  }

  public String getName() {
    return _name.substring(_name.lastIndexOf('/') + 1);
  }

  public boolean exists() {
    JarEntry entry = entry();
    return entry != null && !entry.isDirectory();
  }

  public boolean delete() throws IOException {
    throw new UnsupportedOperationException("A jar is read-only");
  }

  public URI toURI() {
    return URI.create("jar:" + _root.toURI() + "!/" + _name);
  }

  public ResourcePath getPath() {
    return _root.getPath().join(_name);
  }

  public boolean isChildOf(IDirectory dir) {
    return dir.equals(getParent());
  }

  public boolean isDescendantOf(IDirectory dir) {
    return getPath().isDescendantOf(dir.getPath());
  }

  public File toJavaFile() {
    throw new UnsupportedOperationException("A file inside a jar has no java.io.File");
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
    return o instanceof JarEntryFileImpl && ((JarEntryFileImpl) o)._root.equals(_root)
        && ((JarEntryFileImpl) o)._name.equals(_name);
  }

  @Override
  public int hashCode() {
    return _root.hashCode() * 31 + _name.hashCode();
  }

  @Override
  public String toString() {
    return _root.toJavaFile().getPath() + "!/" + _name;
  }
}
