package com.elnovio.pl.web.config;

public interface TopLevelPCFClassInfoProviderConfig {

  /**
   * Registers a variable that is declared inside the element's code block.
   */
  public void addVarSymbolFromCodeBlock(PCFVarSymbolFromCodeBlock varSymbol);
}
