// Stand-in for the open-source file library Cotta's net.sf.cotta.TResource (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

/**
 * Something holding files that must be released.
 */
public interface TResource {

  void close() throws TIoException;
}
