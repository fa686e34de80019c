package com.elnovio.pl.system.exception;

/**
 * This exception is used to indicate that the database is being used in a way that
 * could allow referential integrity to be violated.
 */
public class ReferentialIntegrityNotEnforcedException extends DBException
{
  /**
   * Database exception built from a message only; no cause can be attached.
   */
  public ReferentialIntegrityNotEnforcedException(String message)
  {
    super(message);
  }
}
