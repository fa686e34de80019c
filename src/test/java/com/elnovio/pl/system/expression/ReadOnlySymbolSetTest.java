package com.elnovio.pl.system.expression;

import static org.junit.Assert.assertSame;

import gw.util.CaseInsensitiveSet;

import org.junit.Test;

public class ReadOnlySymbolSetTest {

  /** Filtering would remove symbols from the wrapped set, so the read-only wrapper refuses it. */
  @Test(expected = UnsupportedOperationException.class)
  public void filterSymbolsIsRefused() {
    new ReadOnlySymbolSet(new SymbolSet()).filterSymbols(new CaseInsensitiveSet());
  }

  /** The wrapper has no table of its own, so it hands out the wrapped set's table. */
  @Test
  public void symbolTableIsTheWrappedSetsTable() {
    SymbolSet wrapped = new SymbolSet();
    assertSame(wrapped.getSymbolTable(), new ReadOnlySymbolSet(wrapped).getSymbolTable());
  }
}
