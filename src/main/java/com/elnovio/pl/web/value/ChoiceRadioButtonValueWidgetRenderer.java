/*
 * Renders choice radio buttons as the base radio button renderer does, but reports no CSS class
 * for an enclosing style container.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class ChoiceRadioButtonValueWidgetRenderer<T extends ChoiceRadioButtonValueWidget<?>> extends RadioButtonValueWidgetRenderer<T> {
  public ChoiceRadioButtonValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public String getCssClassOfEnclosingStyleContainer() {
    return null;
  }
}
