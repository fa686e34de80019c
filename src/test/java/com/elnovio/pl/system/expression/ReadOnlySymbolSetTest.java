package com.elnovio.pl.system.expression;

import gw.util.CaseInsensitiveSet;

import org.junit.Test;

public class ReadOnlySymbolSetTest {

  /** Filtering would remove symbols from the wrapped set, so the read-only wrapper refuses it. */
  @Test(expected = UnsupportedOperationException.class)
  public void filterSymbolsIsRefused() {
    new ReadOnlySymbolSet(new SymbolSet()).filterSymbols(new CaseInsensitiveSet());
  }
}
