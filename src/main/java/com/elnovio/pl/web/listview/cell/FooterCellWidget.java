/*
 * A footer cell that has no default vertical alignment and always aligns to the top.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;

public class FooterCellWidget<T extends FooterCellWidgetConfig> extends CellWidget<T> {
  public FooterCellWidget(T config) {
    super(config);
  }

  /**
   * {@inheritDoc}
   *
   * @return {@code null}
   */
  @Override
  protected WidgetVerticalAlignment getDefaultVerticalAlignment() {
    return null;
  }

  @Override
  public WidgetVerticalAlignment getVerticalAlign() {
    // Returns TOP no matter what the default, null here, would give.
    return WidgetVerticalAlignment.TOP;
  }

}
