/*
 * Section widget with no behaviour of its own; its constructor only hands the compiled config to
 * SectionWidget.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidget;

public class AcceleratedMenuActionsWidget<T extends AcceleratedMenuActionsWidgetConfig> extends SectionWidget<T> {
  public AcceleratedMenuActionsWidget(final T compiledElement) {
    super(compiledElement);
  }
}
