/*
 * Chart element that wraps a meter-interval config and adds no behavior of its own.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.pl.web.config.PCFElement;

public class MeterIntervalElement extends PCFElement {
  public MeterIntervalElement(MeterIntervalElementConfig config) {
    super(config);
  }
}
