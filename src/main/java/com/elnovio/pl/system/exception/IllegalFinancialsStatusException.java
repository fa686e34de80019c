/*
 * Checked exception for an illegal financials status, taking a message and, optionally, a cause.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.GWCheckedException;

public class IllegalFinancialsStatusException extends GWCheckedException {

  public IllegalFinancialsStatusException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public IllegalFinancialsStatusException(String message)
  {
    super(message);
  }
}
