/*
 * Renders an input divider through the wrapper-only renderer base and reports null instead of a
 * class name for an enclosing style container.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class InputDividerWidgetRenderer <T extends InputDividerWidget<?>> extends WrapperOnlyWidgetRenderer<T>
{

  public InputDividerWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }

  @Override
  public String getCssClassOfEnclosingStyleContainer()
  {
    return null;
  }
}
