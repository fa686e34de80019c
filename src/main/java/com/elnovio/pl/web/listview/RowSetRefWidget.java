/*
 * A reference widget whose reference type, reported to the AbstractRefWidget base, is
 * RowSetWidget.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.panel.AbstractRefWidget;

public class RowSetRefWidget<T extends RowSetRefWidgetConfig> extends AbstractRefWidget<T> {
  public RowSetRefWidget(T config) {
    super(config);
  }

  @Override
  protected Class getReferenceType() {
    return RowSetWidget.class;
  }
}
