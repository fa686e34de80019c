package com.elnovio.pl.web.config;

/**
 * Thrown when the PCF element class a config maps to cannot be loaded.
 */
public class MissingWidgetClassException extends PCFElementCreationException
{
  public MissingWidgetClassException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
