/*
 * Builds a symbol set from the name-to-type map given at construction, and records one localized
 * description line for each symbol it adds.
 */
package com.elnovio.pl.system.webservices.templateTools;

import com.elnovio.pl.system.expression.ISymbolSet;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.reflect.IType;
import gw.util.concurrent.LockingLazyVar;

import java.util.Map;

public class SymbolSetProvider extends DefaultSymbolSetProvider {
  /**
   * The display key is created once, on first use, under a lock.
   */
  private static final LockingLazyVar<DisplayKey> ADDED_A_SYMBOL = new LockingLazyVar<DisplayKey>(){
    public DisplayKey init(){
      return new DisplayKey("DocumentTemplate.AddedASymbol");
    }
  };
  private final Map<String, IType> symbolMap;

  public SymbolSetProvider(Map<String, IType> symbolMap) {
    this.symbolMap = symbolMap;
  }

  @Override
  public SymbolSetCreationResult createDefaultSymbolSet(){
    ISymbolSet symbols = symbolSetFactory.createSymbolSet();
    SymbolSetCreationResult results = new SymbolSetCreationResult(symbols);
    for (String name : symbolMap.keySet()) {
      IType type = symbolMap.get(name);
      // The description line is formatted from the display key's tag, with the symbol name and the
      // type's name as its arguments.
      results.appendDescriptionLine(gw.api.locale.DisplayKey.get(ADDED_A_SYMBOL.get().getTag(), name, type.getName()));
      symbols.add(name, type, null);
    }
    return results;
  }

}
