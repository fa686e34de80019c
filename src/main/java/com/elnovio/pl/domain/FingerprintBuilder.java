package com.elnovio.pl.domain;

/**
 * Builds a fingerprint of some source (a bean graph, a Gosu class instance), for example to tell
 * whether it changed or to key assignment state by it.
 */
public interface FingerprintBuilder {

  /**
   * @return the fingerprint of the source, in hex format
   */
  public String getFingerprint();
}
