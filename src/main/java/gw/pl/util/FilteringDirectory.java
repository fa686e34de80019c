/*
 * Wraps an IDirectory so that listing its files yields only names ending in one of the given
 * suffixes. Subdirectories from listDirs and dir are wrapped in turn with the same suffixes, so
 * the filter holds at every depth of a walk. Every other call, including file lookup by path, goes
 * straight to the wrapped directory.
 */
package gw.pl.util;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.IResource;
import gw.fs.ResourcePath;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * A view of a directory that lists only the files with one of the given suffixes, in it and in its
 * subdirectories. Everything else is passed to the directory underneath.
 */
public class FilteringDirectory implements IDirectory {
  private final IDirectory _dir;
  private final String[] _suffixes;

  public FilteringDirectory(IDirectory dir, String[] suffixes) {
    _dir = dir;
    // Copied so that later changes to the caller's array do not change what this view accepts.
    _suffixes = suffixes.clone();
  }

  private boolean accepts(IFile file) {
    for (String suffix : _suffixes) {
      // The match is case-sensitive, and an empty suffix accepts every file.
      if (file.getName().endsWith(suffix)) {
        return true;
      }
    }
    return false;
  }

  public List<? extends IFile> listFiles() {
    List<IFile> files = new ArrayList<IFile>();
    for (IFile file : _dir.listFiles()) {
      if (accepts(file)) {
        files.add(file);
      }
    }
    return files;
  }

  public List<? extends IDirectory> listDirs() {
    List<IDirectory> dirs = new ArrayList<IDirectory>();
    for (IDirectory dir : _dir.listDirs()) {
      // Each child is wrapped rather than returned as is, so listing files further down the tree
      // is filtered too.
      dirs.add(new FilteringDirectory(dir, _suffixes));
    }
    return dirs;
  }

  public IDirectory dir(String relativePath) {
    // Wrapped like the children from listDirs, so a directory reached by path is filtered in the
    // same way.
    return new FilteringDirectory(_dir.dir(relativePath), _suffixes);
  }

  public IFile file(String relativePath) {
    // Not filtered: a file named directly by path is returned whatever its suffix.
    return _dir.file(relativePath);
  }

  public boolean mkdir() throws IOException {
    return _dir.mkdir();
  }

  public String relativePath(IResource resource) {
    return _dir.relativePath(resource);
  }

  public void clearCaches() {
    _dir.clearCaches();
  }

  public boolean hasChildFile(String path) {
    return _dir.hasChildFile(path);
  }

  public boolean isAdditional() {
    return _dir.isAdditional();
  }

  public IDirectory getParent() {
    // Returns the wrapped directory's parent as it is, so moving upward leaves the filtered view.
    return _dir.getParent();
  }

  public String getName() {
    return _dir.getName();
  }

  public boolean exists() {
    return _dir.exists();
  }

  public boolean delete() throws IOException {
    return _dir.delete();
  }

  public URI toURI() {
    return _dir.toURI();
  }

  public ResourcePath getPath() {
    return _dir.getPath();
  }

  public boolean isChildOf(IDirectory dir) {
    return _dir.isChildOf(dir);
  }

  public boolean isDescendantOf(IDirectory dir) {
    return _dir.isDescendantOf(dir);
  }

  public File toJavaFile() {
    return _dir.toJavaFile();
  }

  public boolean isJavaFile() {
    return _dir.isJavaFile();
  }

  public boolean create() {
    return _dir.create();
  }

  public boolean isInJar() {
    return _dir.isInJar();
  }

  @Override
  public String toString() {
    return _dir.toString();
  }
}
