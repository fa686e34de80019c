package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

/**
 * The queries of an instance that share one force matching signature, so they differ only in
 * their literals.
 */
public class ForceMatchingSignatureQueryGroup extends OracleQueryGroup {

  private final BigDecimal _forceMatchingSignature;

  public ForceMatchingSignatureQueryGroup(BigDecimal forceMatchingSignature) {
    _forceMatchingSignature = forceMatchingSignature;
  }

  /**
   * @return the signature; null for the queries that have none
   */
  public BigDecimal getForceMatchingSignature() {
    return _forceMatchingSignature;
  }
}
