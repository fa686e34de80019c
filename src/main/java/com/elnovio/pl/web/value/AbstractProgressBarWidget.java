/*
 * Base for progress widgets that hold no bound value. Subclasses supply the status text and the
 * percentage that the bar renderer reads.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.listview.cell.ValueWidgetWithoutValue;

abstract class AbstractProgressBarWidget<T extends ValueWidgetConfig> extends ValueWidgetWithoutValue<T> {

  protected AbstractProgressBarWidget(T config) {
    super(config);
  }

  abstract String getProgressStatus();

  /**
   * @return an integer percentage between 0 and 100
   */
  abstract int getProgressPercentage();
}
