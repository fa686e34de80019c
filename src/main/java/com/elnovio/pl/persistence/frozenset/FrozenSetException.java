/*
 * Unchecked base for frozen-set errors, carrying only a message.
 */
package com.elnovio.pl.persistence.frozenset;

public abstract class FrozenSetException extends RuntimeException {
  public FrozenSetException(String message) {
    super(message);
  }
}
