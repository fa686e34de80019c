/*
 * Holds a JavaScript snippet used only as its code string; invoke always throws
 * UnsupportedOperationException, though hasGSCode still reports true.
 */
package com.elnovio.pl.web.config.expression;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

public class JavascriptMethodHandle implements IMethodHandle {

  private String _code;

  public JavascriptMethodHandle(String code) {
    _code = code;
  }

  public Object invoke(PCFThisSymbolProvider context, Object... args) {
    throw new UnsupportedOperationException();
  }

  public String getCodeString() {
    return _code;
  }

  public boolean hasGSCode() {
    return true;
  }

  public IMethodHandle get() {
    return this;
  }
}
