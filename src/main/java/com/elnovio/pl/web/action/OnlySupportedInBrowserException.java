package com.elnovio.pl.web.action;

/**
 * Thrown when an action that only runs in the browser is invoked on the server.
 */
public class OnlySupportedInBrowserException extends UnsupportedOperationException
{
  public OnlySupportedInBrowserException( String message )
  {
    super( message );
  }
}
