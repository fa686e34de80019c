/*
 * The base for constant calls that need no compilation. generateMethodCall does nothing,
 * resolveType wraps getReturnType, and hasGSCode is always false.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.LazyType;

public abstract class NoArgFakeMethodCall implements BaseMethodCall {
  public NoArgFakeMethodCall() {
  }

  public void generateMethodCall(PCFElementConfig parentConfig, PCFSymbolScope scope) {
  }

  public abstract String getCodeString();

  public LazyType resolveType(StandardSymbolTable table) {
    return new LazyType(getReturnType());
  }

  public boolean hasGSCode() {
    return false;
  }
}
