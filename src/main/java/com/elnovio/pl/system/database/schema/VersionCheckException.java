package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.exception.UpgradeException;

/**
 * Thrown when version checks found problems with the data that stop the upgrade; the problems
 * themselves are logged.
 */
public class VersionCheckException extends UpgradeException
{
  public VersionCheckException( String message )
  {
    super( message );
  }
}
