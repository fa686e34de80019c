// Stand-in for the scripting-language runtime's gw.fs.IDirectory (not in the repo, no registry serves it): only the members this code calls.
package gw.fs;

import java.io.IOException;
import java.util.List;

/**
 * A directory of some file system.
 */
public interface IDirectory extends IResource {

  /** The directory at the relative path below this one, existing or not. */
  IDirectory dir(String relativePath);

  /** The file at the relative path below this one, existing or not. */
  IFile file(String relativePath);

  boolean mkdir() throws IOException;

  List<? extends IDirectory> listDirs();

  List<? extends IFile> listFiles();

  /** The path of the resource relative to this directory, or null if it is not below it. */
  String relativePath(IResource resource);

  /** Forgets anything cached about the directory's content. */
  void clearCaches();

  boolean hasChildFile(String path);

  /** True for a directory added to a module beyond its own roots. */
  boolean isAdditional();
}
