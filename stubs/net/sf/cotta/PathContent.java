// Stand-in for the open-source file library Cotta's net.sf.cotta.PathContent (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

/**
 * The directories and files directly below a path.
 */
public class PathContent {

  private final TPath[] _dirs;
  private final TPath[] _files;

  public PathContent(TPath[] dirs, TPath[] files) {
    _dirs = dirs;
    _files = files;
  }

  public TPath[] dirs() {
    return _dirs;
  }

  public TPath[] files() {
    return _files;
  }
}
