/*
 * Constant string handle: invoke returns the stored string whatever the context, and the code
 * string is that string in double quotes.
 */
package com.elnovio.pl.web.config.expression;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

public class StringMethodHandle implements IMethodHandle {
  private String _value;

  public StringMethodHandle(String value) {
    _value = value;
  }

  public Object invoke(PCFThisSymbolProvider context, Object... args) {
    return _value;
  }

  public String getCodeString() {
    // For example, the value abc gives "abc", and a null value gives the text null inside quotes.
    return '"' + _value + '"';
  }

  public boolean hasGSCode() {
    return true;
  }

  public IMethodHandle get() {
    return this;
  }
}
