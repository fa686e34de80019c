/*
 * The base for strategies that add a config's members to a symbol scope. Being Serializable, every
 * subclass field must also be serializable for instances to serialize.
 */
package com.elnovio.pl.web.config.codegen;

import com.elnovio.pl.web.config.PCFSymbolScope;

import java.io.Serializable;
import java.util.List;

public abstract class PCFClassCodeGeneratorDelegate implements Serializable {
  public PCFClassCodeGeneratorDelegate() {
  }

  /**
   * includeCodeBlock says whether a code segment may be added; varsToIgnore names variables to
   * leave out.
   */
  public abstract void populateType(PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore);
}
