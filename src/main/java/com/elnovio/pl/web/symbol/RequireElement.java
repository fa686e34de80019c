/*
 * Exposes the name and type of a required symbol by delegating to its RequireElementConfig, the
 * only config type the constructor accepts.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElement;

import gw.lang.reflect.IType;

/**
 * Element exposing the name and type of a required symbol
 */
public class RequireElement extends PCFElement {
  
  public RequireElement(RequireElementConfig config) {
    super(config);
  }

  public String getName() {
    // toString is called on the name, so the config must have a name set.
    return getRequireConfig().getName().toString();
  }
  
  public IType getType() {
    return getRequireConfig().getType();
  }

  private RequireElementConfig getRequireConfig() {
    return (RequireElementConfig) getConfig();
  }
}
