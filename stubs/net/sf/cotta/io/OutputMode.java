// Stand-in for the open-source file library Cotta's net.sf.cotta.io.OutputMode (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta.io;

/**
 * Whether writing replaces a file's content or adds to its end.
 */
public enum OutputMode {
  OVERWRITE,
  APPEND
}
