/*
 * Checked exception for a payment exceeding reserves; the no-argument constructor leaves both the
 * message and the cause unset.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.GWCheckedException;

public class PaymentExceedsReservesException extends GWCheckedException {
  public PaymentExceedsReservesException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public PaymentExceedsReservesException(String message)
  {
    super(message);
  }

  public PaymentExceedsReservesException() {
  }

}
