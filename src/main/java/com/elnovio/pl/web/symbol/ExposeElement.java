/*
 * Runtime element that reads its name and value type from its ExposeElementConfig. The cast in
 * getExposeConfig relies on the constructor accepting only that config type.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElement;

import gw.lang.reflect.IType;

public class ExposeElement extends PCFElement {
  public ExposeElement(ExposeElementConfig config) {
    super(config);
  }

  public String getName() {
    // Returns the raw widget string rather than the config's derived getName, so a reference id
    // comes back whole.
    return getExposeConfig().getWidget();
  }

  public IType getValueType() {
    return getExposeConfig().getValueType();
  }

  private ExposeElementConfig getExposeConfig() {
    return (ExposeElementConfig) getConfig();
  }
}
