// Stand-in for the open-source file library Cotta's net.sf.cotta.system.FileSystem (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta.system;

/**
 * The file systems the library itself provides (on disk, in memory).
 */
public interface FileSystem extends net.sf.cotta.FileSystem {
}
