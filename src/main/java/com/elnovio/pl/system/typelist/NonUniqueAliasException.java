package com.elnovio.pl.system.typelist;

/**
 * Thrown when a typecode has more than one alias in a namespace, so no single alias can be returned
 * for it.
 */
public class NonUniqueAliasException extends Exception {
  public NonUniqueAliasException(String message) {
    super(message);
  }
}
