package com.elnovio.pl.system.exception;

/**
 * Thrown when an item cannot be archived in its current state. When skip is set the item is passed
 * over for now rather than failed.
 */
public class InvalidStateForArchiveException extends RuntimeException {
  private final boolean _skip;

  public InvalidStateForArchiveException(String message) {
    this(message, false);
  }

  public InvalidStateForArchiveException(String message, boolean skip) {
    super(message);
    _skip = skip;
  }

  public boolean isSkip() {
    return _skip;
  }
}
