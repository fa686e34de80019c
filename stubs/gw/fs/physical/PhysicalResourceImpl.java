// Stand-in for the scripting-language runtime's file-system resources on disk (gw.fs over java.io.File) (not in the repo, no registry serves it): only the members this code calls.
package gw.fs.physical;

import gw.fs.IDirectory;
import gw.fs.IResource;
import gw.fs.ResourcePath;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * A resource on disk, over a java.io.File made absolute.
 */
public abstract class PhysicalResourceImpl implements IResource {

  protected final File _file;

  protected PhysicalResourceImpl(File file) {
    _file = file.getAbsoluteFile();
  }

  public IDirectory getParent() {
    File parent = _file.getParentFile();
    return parent == null ? null : new PhysicalDirectoryImpl(parent);
  }

  public String getName() {
    return _file.getName();
  }

  public boolean delete() throws IOException {
    return _file.delete();
  }

  public URI toURI() {
    return _file.toURI();
  }

  public ResourcePath getPath() {
    return ResourcePath.parse(_file.getPath());
  }

  public boolean isChildOf(IDirectory dir) {
    return dir.equals(getParent());
  }

  public boolean isDescendantOf(IDirectory dir) {
    return dir.isJavaFile() && getPath().isDescendantOf(dir.getPath());
  }

  public File toJavaFile() {
    return _file;
  }

  public boolean isJavaFile() {
    return true;
  }

  public boolean isInJar() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && ((PhysicalResourceImpl) o)._file.equals(_file);
  }

  @Override
  public int hashCode() {
    return _file.hashCode();
  }

  @Override
  public String toString() {
    return _file.getPath();
  }
}
