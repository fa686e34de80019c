/*
 * Page element built from a DualAxisDataSeriesElementConfig that is passed to PCFElement.
 */
package com.elnovio.pl.web.graph;

import com.elnovio.pl.web.config.PCFElement;

public class DualAxisDataSeriesElement extends PCFElement {
  public DualAxisDataSeriesElement(DualAxisDataSeriesElementConfig config) {
    super(config);
  }
}
