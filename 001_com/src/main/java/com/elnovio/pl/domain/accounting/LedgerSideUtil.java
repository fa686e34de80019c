/*
 * Flips a ledger side: credit becomes debit and every other side becomes credit; a null side
 * throws.
 */
package com.elnovio.pl.domain.accounting;

import com.elnovio.pl.domain.accounting.tl.LedgerSide;

public class LedgerSideUtil
{
  public static LedgerSide flip(LedgerSide target)
  {
    return target.equals(LedgerSide.TC_CREDIT.get()) ? LedgerSide.TC_DEBIT.get() : LedgerSide.TC_CREDIT.get();
  }

  private LedgerSideUtil()
  {
  }

}
