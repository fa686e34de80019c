// Stand-in for the open-source file library Cotta's net.sf.cotta.FileVisitor (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

/**
 * Visits files and directories; a directory's visit decides whether to go on into its content.
 */
public interface FileVisitor {

  void visit(TFile file) throws TIoException;

  void visit(TDirectory directory) throws TIoException;
}
