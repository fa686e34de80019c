package com.elnovio.pl.system.exception;

/**
 * Base class for exceptions that stop a bean from being purged.
 */
public class PurgeException extends DBException
{
  public PurgeException(String message)
  {
    super(message);
  }
}
