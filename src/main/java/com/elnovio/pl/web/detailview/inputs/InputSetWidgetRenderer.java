/*
 * Renderer for input sets that only renders their children, inheriting all behaviour from
 * ChildOnlyRenderer.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class InputSetWidgetRenderer<T extends InputSetWidget<?>> extends ChildOnlyRenderer<T>
{

  public InputSetWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }
}
