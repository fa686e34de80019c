/*
 * A text-value widget for multi-line text areas: it exposes the configured row count and, in table
 * display, aligns to the top of the cell by default.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;

public class TextAreaValueWidget<T extends TextValueWidgetConfig> extends TextValueWidget<T> {
  public TextAreaValueWidget(T compiledElement) {
    super(compiledElement);
  }

  public int getNumRows() {
    return getConfig().getNumRows();
  }

  @Override
  public WidgetVerticalAlignment getDefaultVerticalAlignmentForTableDisplay() {
    return WidgetVerticalAlignment.TOP;
  }
}
