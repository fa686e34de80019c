// Stand-in for the JHU Hierarchical Triangular Mesh library's edu.jhu.htm.core.HTMException (not on Maven Central): only the members this code calls.
package edu.jhu.htm.core;

/** A point or parameter the mesh cannot handle. */
public class HTMException extends Exception {
  public HTMException(String message) {
    super(message);
  }
}
