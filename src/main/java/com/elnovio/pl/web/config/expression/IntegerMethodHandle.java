/*
 * Constant integer handle: the text is parsed once at construction, invoke returns the same
 * Integer whatever the context, and the code string is its decimal form.
 */
package com.elnovio.pl.web.config.expression;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

public class IntegerMethodHandle implements IMethodHandle {
  private Integer _value;

  public IntegerMethodHandle(String value) {
    // Non-numeric or out-of-range text throws NumberFormatException here, at construction rather
    // than at invoke.
    _value = Integer.parseInt(value);
  }

  public Object invoke(PCFThisSymbolProvider context, Object... args) {
    return _value;
  }

  public String getCodeString() {
    return _value.toString();
  }

  public boolean hasGSCode() {
    return true;
  }

  public IMethodHandle get() {
    return this;
  }
}
