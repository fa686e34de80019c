/*
 * Runtime element that takes its name and type from a ReferencedWidgetElementConfig, which the
 * constructor requires so that the private cast holds.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElement;

import gw.lang.reflect.IType;

public class ReferencedWidgetElement extends PCFElement {
  public ReferencedWidgetElement(ReferencedWidgetElementConfig config) {
    super(config);
  }

  public String getName() {
    return getReferencedWidgetConfig().getName();
  }

  public IType getType() {
    // get() is called on the lazy type reference with no null check, so the config must carry a
    // value type.
    return getReferencedWidgetConfig().getTypeReference().get();
  }

  private ReferencedWidgetElementConfig getReferencedWidgetConfig() {
    return (ReferencedWidgetElementConfig) getConfig();
  }
}
