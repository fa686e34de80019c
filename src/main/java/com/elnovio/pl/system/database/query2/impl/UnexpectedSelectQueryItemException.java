/*
 * Unchecked exception that carries just a message and no cause.
 */
package com.elnovio.pl.system.database.query2.impl;

public class UnexpectedSelectQueryItemException extends RuntimeException {
  public UnexpectedSelectQueryItemException(String message) {
    super(message);
  }
}
