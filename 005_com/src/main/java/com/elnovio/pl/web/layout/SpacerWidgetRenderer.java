/*
 * Renders a spacer widget using only the wrapper element that the base wrapper-only renderer
 * produces.
 */
package com.elnovio.pl.web.layout;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class SpacerWidgetRenderer<T extends SpacerWidget<?>> extends WrapperOnlyWidgetRenderer<T>
{
  public SpacerWidgetRenderer(RenderContext rc, T widget) {
    super(rc, widget);
  }
}
