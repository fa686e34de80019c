// Stand-in for the open-source file library Cotta's net.sf.cotta.TFileFilter (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

/**
 * Chooses files.
 */
public interface TFileFilter {

  TFileFilter ALL = new TFileFilter() {
    public boolean accept(TFile file) {
      return true;
    }
  };

  boolean accept(TFile file);
}
