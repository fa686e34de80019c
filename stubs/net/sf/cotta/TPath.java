// Stand-in for the open-source file library Cotta's net.sf.cotta.TPath (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A path of names. An absolute path starts at the root ("/a/b"); a relative one is shown with a
 * leading "." ("./a/b"). Both "/" and "\\" separate names; "." names are dropped.
 */
public final class TPath {

  private final boolean _absolute;
  private final List<String> _names;

  private TPath(boolean absolute, List<String> names) {
    _absolute = absolute;
    _names = Collections.unmodifiableList(names);
  }

  public static TPath parse(String path) {
    boolean absolute = path.startsWith("/") || path.startsWith("\\");
    return new TPath(absolute, split(path));
  }

  private static List<String> split(String path) {
    List<String> names = new ArrayList<String>();
    for (String name : path.split("[/\\\\]")) {
      if (!name.isEmpty() && !name.equals(".")) {
        names.add(name);
      }
    }
    return names;
  }

  /** This path with the names of the relative path appended. */
  public TPath join(String relativePath) {
    List<String> names = new ArrayList<String>(_names);
    names.addAll(split(relativePath));
    return new TPath(_absolute, names);
  }

  /** This path with all names of the other path appended (its root, if any, is ignored). */
  public TPath join(TPath other) {
    List<String> names = new ArrayList<String>(_names);
    names.addAll(other._names);
    return new TPath(_absolute, names);
  }

  /** The enclosing path, or null if this path has no names. */
  public TPath parent() {
    if (_names.isEmpty()) {
      return null;
    }
    return new TPath(_absolute, new ArrayList<String>(_names.subList(0, _names.size() - 1)));
  }

  /** The last name, or "" if the path has no names. */
  public String lastElementName() {
    return _names.isEmpty() ? "" : _names.get(_names.size() - 1);
  }

  /** True if this path lies below the other (not equal to it). */
  public boolean isDescendantOf(TPath other) {
    return _absolute == other._absolute && _names.size() > other._names.size()
        && _names.subList(0, other._names.size()).equals(other._names);
  }

  public String toPathString() {
    StringBuilder sb = new StringBuilder(_absolute ? "" : ".");
    for (String name : _names) {
      sb.append('/').append(name);
    }
    return sb.length() == 0 ? "/" : sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TPath && ((TPath) o)._absolute == _absolute && ((TPath) o)._names.equals(_names);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{_absolute, _names});
  }

  @Override
  public String toString() {
    return toPathString();
  }
}
