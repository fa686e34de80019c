// Stand-in for the scripting-language runtime's gw.fs.IncludeModuleDirectory (not in the repo, no registry serves it): only the members this code calls.
package gw.fs;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

/**
 * Marks the root directory of an included module: every call goes to the wrapped directory.
 */
public class IncludeModuleDirectory implements IDirectory {

  private final IDirectory _delegate;

  public IncludeModuleDirectory(IDirectory delegate) {
    _delegate = delegate;
  }

  public IDirectory dir(String relativePath) {
    return _delegate.dir(relativePath);
  }

  public IFile file(String relativePath) {
    return _delegate.file(relativePath);
  }

  public boolean mkdir() throws IOException {
    return _delegate.mkdir();
  }

  public List<? extends IDirectory> listDirs() {
    return _delegate.listDirs();
  }

  public List<? extends IFile> listFiles() {
    return _delegate.listFiles();
  }

  public String relativePath(IResource resource) {
    return _delegate.relativePath(resource);
  }

  public void clearCaches() {
    _delegate.clearCaches();
  }

  public boolean hasChildFile(String path) {
    return _delegate.hasChildFile(path);
  }

  public boolean isAdditional() {
    return _delegate.isAdditional();
  }

  public IDirectory getParent() {
    return _delegate.getParent();
  }

  public String getName() {
    return _delegate.getName();
  }

  public boolean exists() {
    return _delegate.exists();
  }

  public boolean delete() throws IOException {
    return _delegate.delete();
  }

  public URI toURI() {
    return _delegate.toURI();
  }

  public ResourcePath getPath() {
    return _delegate.getPath();
  }

  public boolean isChildOf(IDirectory dir) {
    return _delegate.isChildOf(dir);
  }

  public boolean isDescendantOf(IDirectory dir) {
    return _delegate.isDescendantOf(dir);
  }

  public File toJavaFile() {
    return _delegate.toJavaFile();
  }

  public boolean isJavaFile() {
    return _delegate.isJavaFile();
  }

  public boolean create() {
    return _delegate.create();
  }

  public boolean isInJar() {
    return _delegate.isInJar();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof IncludeModuleDirectory && ((IncludeModuleDirectory) o)._delegate.equals(_delegate);
  }

  @Override
  public int hashCode() {
    return _delegate.hashCode();
  }

  @Override
  public String toString() {
    return _delegate.toString();
  }
}
