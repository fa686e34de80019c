/*
 * Element wrapper that hands a ChartAxisElementConfig straight to PCFElement.
 */
package com.elnovio.pl.web.graph;

import com.elnovio.pl.web.config.PCFElement;

public class ChartAxisElement extends PCFElement {
  public ChartAxisElement(ChartAxisElementConfig config) {
    super(config);
  }
}
