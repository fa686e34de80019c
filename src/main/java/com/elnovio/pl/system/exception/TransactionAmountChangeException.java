/*
 * Checked exception carrying only a message about a transaction amount change.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.GWCheckedException;

public class TransactionAmountChangeException extends GWCheckedException {
  public TransactionAmountChangeException( String message )
  {
    super( message );
  }
}
