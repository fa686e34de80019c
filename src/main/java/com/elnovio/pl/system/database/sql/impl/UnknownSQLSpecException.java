/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package com.elnovio.pl.system.database.sql.impl;

public class UnknownSQLSpecException extends RuntimeException {
  public UnknownSQLSpecException(String message) {
    super(message);
  }
}
