package com.elnovio.pl.system.webservices.templateTools;

import com.elnovio.pl.system.expression.ISymbolSet;

/**
 * Supplies the symbol set a document template is validated against, with a description of how it
 * was built. The default set is empty; subclasses add the symbols they know of.
 */
public class DefaultSymbolSetProvider {
  protected SymbolSetFactory symbolSetFactory = new SymbolSetFactory();

  public SymbolSetCreationResult createDefaultSymbolSet() {
    return new SymbolSetCreationResult(symbolSetFactory.createSymbolSet());
  }

  /**
   * The symbol set built, and the lines describing what was added to it.
   */
  public static class SymbolSetCreationResult extends ResultWithDescription<ISymbolSet> {
    public SymbolSetCreationResult(ISymbolSet symbolSet) {
      super(symbolSet);
    }

    public ISymbolSet getSymbolSet() {
      return getResult();
    }
  }
}
