/*
 * Acts as a layout column for an input section, reading its label width from the config and
 * passing any present value through processLengthWithPxDefault.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.layout.Column;
import com.elnovio.pl.web.widget.Widget;

import java.util.Optional;

public class InputSectionWidget<T extends InputSectionWidgetConfig> extends Widget<T> implements Column
{
  public InputSectionWidget(T compiledElement)
  {
    super(compiledElement);
  }

  @Override
  public Optional<String> getLabelWidth()
  {
    // An unset or empty label width gives an empty Optional, because the config maps empty strings
    // to null.
    return getConfig().getLabelWidth().map(this::processLengthWithPxDefault);
  }
}
