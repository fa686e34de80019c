// Stand-in for the scripting-language runtime's gw.fs.IResource (not in the repo, no registry serves it): only the members this code calls.
package gw.fs;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * A file or directory of some file system (disk, archive, application server view).
 */
public interface IResource {

  /** The directory holding this resource, or null at the root. */
  IDirectory getParent();

  String getName();

  boolean exists();

  boolean delete() throws IOException;

  URI toURI();

  ResourcePath getPath();

  boolean isChildOf(IDirectory dir);

  boolean isDescendantOf(IDirectory dir);

  /** The java.io.File for this resource; only for resources on disk (see isJavaFile). */
  File toJavaFile();

  boolean isJavaFile();

  /** Creates the resource if it does not exist; true if it was created. */
  boolean create();

  boolean isInJar();
}
