/*
 * Iterator widget subtype that passes its config to IteratorWidget and adds no behavior.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;

public class LinkIteratorWidget<T extends IteratorWidgetConfig> extends IteratorWidget  {
  public LinkIteratorWidget(IteratorWidgetConfig config) {
    super(config);
  }
}
