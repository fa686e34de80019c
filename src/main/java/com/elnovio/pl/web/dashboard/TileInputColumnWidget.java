/*
 * Plain widget type for an input column inside a tile. All behaviour comes from Widget.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;

public class TileInputColumnWidget<T extends WidgetConfig> extends Widget<T> {
  public TileInputColumnWidget(T compiledElement) {
    super(compiledElement);
  }
}
