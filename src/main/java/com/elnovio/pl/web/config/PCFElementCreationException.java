package com.elnovio.pl.web.config;

/**
 * Thrown when the PCF element of a config cannot be instantiated.
 */
public class PCFElementCreationException extends RuntimeException
{
  public PCFElementCreationException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
