package com.elnovio.pl.web.config;

public interface TopLevelPCFClassInfoProviderConfig {

  /**
   * Registers a variable that is declared inside the element's code block.
   */
  default void addVarSymbolFromCodeBlock(PCFVarSymbolFromCodeBlock varSymbol) {
    throw new UnsupportedOperationException(getClass().getName() + " does not declare variables from code blocks");
  }
}
