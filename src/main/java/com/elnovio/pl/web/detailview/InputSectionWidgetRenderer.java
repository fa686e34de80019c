/*
 * Renders an input section like an input column, including the group role and label width, but
 * tags its content as InputSectionWidget so it can be styled separately.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class InputSectionWidgetRenderer<T extends InputSectionWidget<?>> extends InputColumnWidgetRenderer<T> implements IStyleTagRenderer
{
  public InputSectionWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public String getContentStylingTag()
  {
    return "InputSectionWidget";
  }
}
