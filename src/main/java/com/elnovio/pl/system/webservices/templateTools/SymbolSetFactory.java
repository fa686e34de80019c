package com.elnovio.pl.system.webservices.templateTools;

import com.elnovio.pl.system.expression.ISymbolSet;
import com.elnovio.pl.system.expression.SymbolSet;

/**
 * Makes the symbol sets that document templates are validated against. Validators hold one, so a
 * test can give them another.
 */
public class SymbolSetFactory {

  /**
   * @return a new empty symbol set
   */
  public ISymbolSet createSymbolSet() {
    return new SymbolSet();
  }

  /**
   * @param symbols the symbols to start from
   * @return a new symbol set holding the given set's symbols; adding to it leaves the given set as it was
   */
  public ISymbolSet createSymbolSet(ISymbolSet symbols) {
    return new SymbolSet(symbols.getSymbolTable());
  }
}
