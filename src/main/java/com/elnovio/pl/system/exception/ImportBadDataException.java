/*
 * Checked exception for bad import data, carrying a message and, optionally, the underlying cause.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.GWCheckedException;

public class ImportBadDataException extends GWCheckedException
{
  public ImportBadDataException(String message)
  {
    super(message);
  }

  public ImportBadDataException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
