/*
 * Configs that accept variables declared in code blocks override addVarSymbolFromCodeBlock. Others
 * inherit a default that throws and names the class.
 */
package com.elnovio.pl.web.config;

import gw.lang.parser.ISymbol;

public interface TopLevelPCFClassInfoProviderConfig {

  default void addVarSymbolFromCodeBlock(ISymbol varSymbol) {
    throw new UnsupportedOperationException(getClass().getName() + " does not declare variables from code blocks");
  }
}
