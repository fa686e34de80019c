/*
 * Wraps a VirtualFile as a read-only directory: child lookups, listings and existence checks all
 * go through the shared _file handle, and each child is wrapped again as a VFSDirectory or
 * VFSFile. Changes such as mkdir throw UnsupportedOperationException.
 */
package com.elnovio.pl.appserver.jboss.file;

import gw.fs.IDirectory;
import gw.fs.IDirectoryUtil;
import gw.fs.IFile;
import gw.fs.IResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jboss.vfs.VirtualFile;

public class VFSDirectory extends VFSResource implements IDirectory {

  public VFSDirectory(VirtualFile dir) {
    super(dir);
    // A path that does not exist is accepted, so dir() can name missing directories; only an
    // existing non-directory is rejected.
    if (dir.exists() && !dir.isDirectory()) {
      throw new IllegalArgumentException("dir parameter does not represent a directory");
    }
  }

  @Override
  public IDirectory dir(String path) {
    VirtualFile subDir = _file.getChild(path);
    // The VFSDirectory constructor throws here if path names an existing file instead of a
    // directory.
    return new VFSDirectory(subDir);
  }

  @Override
  public IFile file(String path) {
    VirtualFile subFile = _file.getChild(path);
    return  new VFSFile(subFile);
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean mkdir() throws IOException {
    throw new UnsupportedOperationException();
  }
  
  /**
   * to list all the children directories 
   */
  @Override
  public List<? extends IDirectory> listDirs() {
    List<IDirectory> results = new ArrayList<>();
    for (VirtualFile child : _file.getChildren()) {
      if (child.isDirectory()) {
        results.add(new VFSDirectory(child));
      }
    }
    return results;
  }

  /**
   * to list all the files
   */
  @Override
  public List<? extends IFile> listFiles() {
    List<IFile> results = new ArrayList<>();
    for (VirtualFile child : _file.getChildren()) {
      if (child.isFile()) {
        results.add(new VFSFile(child));
      }
    }
    return results;
  }

  public String relativePath(IResource resource) {
    return IDirectoryUtil.relativePath(this, resource);
  }

  /**
   * {@inheritDoc}
   */
  public void clearCaches() {}

  @Override
  public boolean exists() {
    // Also requires isDirectory, so a path holding a file reports false here.
    return _file.exists() && _file.isDirectory();
  }

  @Override
  public boolean hasChildFile(String path) {
    // file(path) throws IllegalArgumentException when path names an existing directory, rather
    // than returning false.
    IFile childFile = file(path);
    return childFile != null && childFile.exists();
  }

  @Override
  public boolean isAdditional() {
    return false;
  }
}
