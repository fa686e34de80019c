package com.elnovio.pl.system.integration.plugins;

/**
 * A plugin could not be found, built or called.
 */
public class PluginException extends RuntimeException
{
  public PluginException( String message )
  {
    super( message );
  }

  public PluginException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
