/*
 * Section widget for an info bar, typed to InfoBarWidgetConfig and adding no behaviour.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.SectionWidget;

public class InfoBarWidget extends SectionWidget<InfoBarWidgetConfig> {
  public InfoBarWidget(InfoBarWidgetConfig config) {
    super(config);
  }
}
