/*
 * Fatal server exception naming a server that is not in maintenance mode; the id is kept for
 * getServerId.
 */
package com.elnovio.pl.system.exception;

/**
 * Exception thrown when a server is not in maintenance mode.
 */
public class ServerNotInMaintenanceModeException extends FatalServerException
{
  public static final String ERROR_MSG = "Server %s is not in maintenance mode; services not available";

  private final String _serverId;

  public ServerNotInMaintenanceModeException ( final String serverId )
  {
    // For id "s1" the message reads "Server s1 is not in maintenance mode; services not
    // available".
    super ( String.format ( ERROR_MSG, serverId ) );
    _serverId = serverId;
  }

  public String getServerId ( )
  {
    return _serverId;
  }
}
