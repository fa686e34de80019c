// Stand-in for the open-source file library Cotta's net.sf.cotta.TDirectoryFilter (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

/**
 * Chooses directories.
 */
public interface TDirectoryFilter {

  TDirectoryFilter ALL = new TDirectoryFilter() {
    public boolean accept(TDirectory directory) {
      return true;
    }
  };

  boolean accept(TDirectory directory);
}
