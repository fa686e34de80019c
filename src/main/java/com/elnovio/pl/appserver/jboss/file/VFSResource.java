/*
 * Shared base for the VFS wrappers, holding the VirtualFile in _file and deriving parent, name,
 * URI and path from it. Containment checks walk VirtualFile parents and compare them with equals.
 * Every write or java.io.File operation throws UnsupportedOperationException.
 */
package com.elnovio.pl.appserver.jboss.file;

import com.google.common.base.Throwables;

import gw.fs.IDirectory;
import gw.fs.IResource;
import gw.fs.ResourcePath;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.jboss.vfs.VirtualFile;

public abstract class VFSResource implements IResource {

  protected final VirtualFile _file;

  protected VFSResource(VirtualFile file) {
    _file = file;
  }

  @Override
  public IDirectory getParent() {
    VirtualFile parentFile = _file.getParent();
    // A null parent marks the VFS root, which is reported as having no parent.
    if (parentFile == null) {
      return null;
    }
    return new VFSDirectory(parentFile);
  }

  @Override
  public String getName() {
    return _file.getName();
  }

  @Override
  public boolean delete() throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public URI toURI() {
    try {
      return _file.toURI();
    } catch (URISyntaxException e) {
      throw Throwables.propagate(e);
    }
  }

  @Override
  public ResourcePath getPath() {
    IDirectory parent = getParent();
    // The path is built recursively from the root down: for a/b/c.txt, getPath on c.txt asks b,
    // which asks a, which asks the root for "/", giving /a/b/c.txt.
    if (parent == null) {
      return ResourcePath.parse("/");
    }
    return parent.getPath().join(getName());
  }

  @Override
  public boolean isChildOf(IDirectory dir) {
    // VFS resources have no equals of their own, so compare the underlying files
    if (dir instanceof VFSDirectory) {
      VirtualFile parentFile = _file.getParent();
      return parentFile != null && parentFile.equals(((VFSDirectory) dir)._file);
    }
    // Other IDirectory types are compared against the wrapped parent using their own equals.
    return dir.equals(getParent());
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean isDescendantOf(IDirectory dir) {
    // Only VFSDirectory ancestors can match; any other directory type yields false.
    if (!(dir instanceof VFSDirectory)) {
      return false;
    }
    VirtualFile vfsdir = ((VFSDirectory) dir)._file;
    // Starting at the parent means a resource is not counted as its own descendant.
    VirtualFile vfsfile = _file.getParent();
    while (vfsfile != null) {
      if (vfsfile.equals(vfsdir)) {
        return true;
      }
      vfsfile = vfsfile.getParent();
    }
    return false;
  }

  @Override
  public File toJavaFile() {
    throw new UnsupportedOperationException();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isJavaFile() {
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean create() {
    throw new UnsupportedOperationException();
  }

  /**
   * <p>Indicates whether this resource is in a jar file. Not supported here.
   * 
   * @throws UnsupportedOperationException always
   */
  public boolean isInJar() {
    throw new UnsupportedOperationException();
  }
}
