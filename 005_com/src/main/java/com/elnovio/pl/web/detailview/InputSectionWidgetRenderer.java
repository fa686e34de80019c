/*
 * Renders an input section through the same column renderer base as input columns. It differs only
 * in the content styling tag it reports, and it adds no border or highlight classes.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class InputSectionWidgetRenderer<T extends InputSectionWidget<?>> extends AbstractInputColumnWidgetRenderer<T> implements IStyleContainerRenderer
{

  public InputSectionWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }

  @Override
  public String getContentStylingTag()
  {
    return "InputSectionWidget";
  }
}
