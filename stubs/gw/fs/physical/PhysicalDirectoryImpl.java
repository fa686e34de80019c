// Stand-in for the scripting-language runtime's file-system directories on disk (gw.fs over java.io.File) (not in the repo, no registry serves it): only the members this code calls.
package gw.fs.physical;

import gw.fs.IDirectory;
import gw.fs.IDirectoryUtil;
import gw.fs.IFile;
import gw.fs.IResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A directory on disk. Listings are read fresh on each call, sorted by name.
 */
public class PhysicalDirectoryImpl extends PhysicalResourceImpl implements IDirectory {

  public PhysicalDirectoryImpl(File dir) {
    super(dir);
  }

  public boolean exists() {
    return _file.isDirectory();
  }

  /** Creates the directory with any missing parents. */
  public boolean create() {
    return _file.mkdirs();
  }

  public boolean mkdir() throws IOException {
    return _file.mkdir();
  }

  public IDirectory dir(String relativePath) {
    return new PhysicalDirectoryImpl(new File(_file, relativePath));
  }

  public IFile file(String relativePath) {
    return new PhysicalFileImpl(new File(_file, relativePath));
  }

  public List<? extends IDirectory> listDirs() {
    List<IDirectory> dirs = new ArrayList<IDirectory>();
    for (File child : children()) {
      if (child.isDirectory()) {
        dirs.add(new PhysicalDirectoryImpl(child));
      }
    }
    return dirs;
  }

  public List<? extends IFile> listFiles() {
    List<IFile> files = new ArrayList<IFile>();
    for (File child : children()) {
      if (child.isFile()) {
        files.add(new PhysicalFileImpl(child));
      }
    }
    return files;
  }

  private List<File> children() {
    File[] children = _file.listFiles();
    if (children == null) {
      return Collections.emptyList();
    }
    Arrays.sort(children);
    return Arrays.asList(children);
  }

  public String relativePath(IResource resource) {
    return IDirectoryUtil.relativePath(this, resource);
  }

  public void clearCaches() {
    // nothing is cached
  }

  public boolean hasChildFile(String path) {
    return new File(_file, path).isFile();
  }

  public boolean isAdditional() {
    return false;
  }
}
