package com.elnovio.pl.system.exception;

/**
 * Thrown when the database or configuration cannot be upgraded to the current version.
 */
public class UpgradeException extends RuntimeException {

  public UpgradeException() {
    super();
  }

  public UpgradeException(String message) {
    super(message);
  }

  public UpgradeException(String message, Throwable cause) {
    super(message, cause);
  }

  public UpgradeException(Throwable cause) {
    super(cause);
  }
}
