/*
 * Signals an attempt to freeze beans while the FrozenSetsEnabled parameter is false.
 */
package com.elnovio.pl.persistence.frozenset;

public class FrozenSetNotEnabledException extends FrozenSetException {
  public FrozenSetNotEnabledException() {
    super("Cannot freeze beans when config parameter FrozenSetsEnabled is set to false");
  }
}
