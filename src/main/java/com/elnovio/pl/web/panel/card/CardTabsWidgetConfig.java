/*
 * Configuration for the tab strip, carrying the flag that hides it when at most one tab is
 * visible.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.widget.WidgetConfig;

public class CardTabsWidgetConfig extends WidgetConfig {
  private boolean _hideTabIfSingle;

  public boolean isHideTabIfSingle() {
    return _hideTabIfSingle;
  }
}
