/*
 * A final DBException subtype that carries only a plain, non-localized message.
 */
package com.elnovio.pl.system.exception;

import org.jetbrains.annotations.NotNull;

public final class DBLockNotFoundException extends DBException
{

  public DBLockNotFoundException(@NotNull String message)
  {
    super(message);
  }
}
