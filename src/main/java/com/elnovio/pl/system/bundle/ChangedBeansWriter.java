package com.elnovio.pl.system.bundle;

/**
 * Writes the changes of a bundle commit. {@link BundleWriter} hands it the changed beans once the
 * callbacks have run and the inserted beans have their permanent ids.
 */
public interface ChangedBeansWriter {
  /**
   * Writes the inserted, updated and removed beans and the bulk writes of one commit.
   */
  void writeChangedBeans(ChangedBeans changes);
}
