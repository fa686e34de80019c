package com.elnovio.pl.system.typelist;

/**
 * Thrown when an alias maps to more than one typecode of a typelist, so no single typecode can be
 * returned for it.
 */
public class NonUniqueTypecodeException extends Exception {
  public NonUniqueTypecodeException(String message) {
    super(message);
  }
}
