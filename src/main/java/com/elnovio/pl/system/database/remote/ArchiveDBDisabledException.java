/*
 * Signals a remote request made while the archive database is disabled, carrying a plain or
 * localized message.
 */
package com.elnovio.pl.system.database.remote;

import com.elnovio.pl.system.exception.ConvertToSOAPException;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.ServerStateException;

/**
 * Exceptions for when the user requests some remote operation while the Archive DB is disabled.
 */
public class ArchiveDBDisabledException
  extends DBException
  implements ConvertToSOAPException
{
  public ArchiveDBDisabledException(String message)
  {
    super(message);
  }

  public ArchiveDBDisabledException(DisplayKey message, Object... arguments)
  {
    super(message, arguments);
  }

  public ArchiveDBDisabledException(DisplayKey message, Throwable t)
  {
    super(message, t);
  }

  public SOAPException convertToSOAPException()
  {
    // Web-service callers receive a ServerStateException with the same message.
    return new ServerStateException(getMessage());
  }
}
