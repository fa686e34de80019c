/*
 * A generator whose populateType leaves the scope unchanged, adding no variables, properties or
 * code.
 */
package com.elnovio.pl.web.config.codegen;

import com.elnovio.pl.web.config.PCFSymbolScope;

import java.util.List;

public class EmptyPCFClassCodeGenerator extends PCFClassCodeGeneratorDelegate {

  @Override
  public void populateType(PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore) {
    //doing nothing
  }
}
