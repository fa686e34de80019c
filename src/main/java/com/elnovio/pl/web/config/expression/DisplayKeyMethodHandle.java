/*
 * Handle for a display key: each invoke looks the key up in the current language properties, and
 * the code string is the key prefixed with "displaykey.".
 */
package com.elnovio.pl.web.config.expression;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

public class DisplayKeyMethodHandle implements IMethodHandle {

  private String _key;

  public DisplayKeyMethodHandle(String key) {
    _key = key;
  }

  public Object invoke(PCFThisSymbolProvider context, Object... args) {
    // The lookup runs on every invoke, and the context and arguments are ignored.
    return PLDependencies.getLanguages().getProperty(_key);
  }

  public String getCodeString() {
    return "displaykey." + _key;
  }

  public boolean hasGSCode() {
    return true;
  }

  public IMethodHandle get() {
    return this;
  }

  public String getKey() {
    return _key;
  }
}
