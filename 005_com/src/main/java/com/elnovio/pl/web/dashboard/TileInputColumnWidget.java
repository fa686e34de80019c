/*
 * A widget that acts as a layout column but reports no label width, so getLabelWidth always
 * returns an empty Optional.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.layout.Column;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Optional;

public class TileInputColumnWidget<T extends WidgetConfig> extends Widget<T> implements Column {
  public TileInputColumnWidget(T compiledElement) {
    super(compiledElement);
  }

  @Override
  public Optional<String> getLabelWidth() {
    return Optional.empty();
  }
}
