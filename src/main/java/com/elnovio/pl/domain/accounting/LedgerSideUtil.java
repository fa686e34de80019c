package com.elnovio.pl.domain.accounting;

import typekey.LedgerSide;

public class LedgerSideUtil {
  private LedgerSideUtil () { /* InstantiationDisabled */ }

  /**
   * Utility to flip debit to credit or credit to debit.  If sid is not credit, returns credit.
   */
  public static LedgerSide flip(LedgerSide sid) {
    // A null sid throws NullPointerException, and any side other than credit, not only debit, maps
    // to credit.
    return sid.equals(LedgerSide.TC_CREDIT.get()) ? LedgerSide.TC_DEBIT.get() : LedgerSide.TC_CREDIT.get();
  }

}
