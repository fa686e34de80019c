package com.elnovio.pl.persistence.metadata.impl;

/**
 * Ranges are relative to zero. Negative and positive exclude zero, while nonpositive and
 * nonnegative include it.
 */
public enum MonetaryAmountRange {
  /** The monetary amount may be positive, negative or zero. */
  any,
  /** This indicates the allowed range is <tt>(value &lt; 0)</tt>. */
  negative,
  /** This indicates the allowed range is <tt>(value &ge; 0)</tt> */
  nonnegative,
  /** This indicates the allowed range is <tt>(value &le; 0)</tt> */
  nonpositive,
  /** This indicates the allowed range is <tt>(value &gt; 0)</tt> */
  positive
}
