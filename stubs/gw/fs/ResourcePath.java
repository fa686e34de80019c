// Stand-in for the scripting-language runtime's gw.fs.ResourcePath (not in the repo, no registry serves it): only the members this code calls.
package gw.fs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An absolute path of names separated by "/"; parse and join accept "/" and "\\" as separators
 * and resolve "." and "..".
 */
public final class ResourcePath {

  private final ResourcePath _parent;
  private final String _name;

  private ResourcePath(ResourcePath parent, String name) {
    _parent = parent;
    _name = name;
  }

  public static ResourcePath parse(String path) {
    ResourcePath result = new ResourcePath(null, "");
    for (String part : path.split("[/\\\\]")) {
      if (part.isEmpty() || part.equals(".")) {
        continue;
      }
      if (part.equals("..")) {
        if (result._parent != null) {
          result = result._parent;
        }
        continue;
      }
      result = new ResourcePath(result, part);
    }
    return result;
  }

  /** The path of the child with the given relative path (which may hold separators). */
  public ResourcePath join(String relativePath) {
    ResourcePath result = this;
    for (String part : relativePath.split("[/\\\\]")) {
      if (part.isEmpty() || part.equals(".")) {
        continue;
      }
      if (part.equals("..")) {
        if (result._parent != null) {
          result = result._parent;
        }
        continue;
      }
      result = new ResourcePath(result, part);
    }
    return result;
  }

  /** True if this path lies below the other (not equal to it). */
  public boolean isDescendantOf(ResourcePath other) {
    for (ResourcePath p = _parent; p != null; p = p._parent) {
      if (p.equals(other)) {
        return true;
      }
    }
    return false;
  }

  /** The path as "/"-separated names with a leading "/". */
  public String getPathString() {
    if (_parent == null) {
      return "/";
    }
    List<String> names = new ArrayList<String>();
    for (ResourcePath p = this; p._parent != null; p = p._parent) {
      names.add(p._name);
    }
    Collections.reverse(names);
    StringBuilder sb = new StringBuilder();
    for (String name : names) {
      sb.append('/').append(name);
    }
    return sb.toString();
  }

  /** The path as the platform's file system writes it, with its own separator. */
  public String getFileSystemPathString() {
    return getPathString().replace('/', java.io.File.separatorChar);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ResourcePath && ((ResourcePath) o).getPathString().equals(getPathString());
  }

  @Override
  public int hashCode() {
    return getPathString().hashCode();
  }

  @Override
  public String toString() {
    return getPathString();
  }
}
