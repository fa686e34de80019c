/*
 * Binds ChildOnlyRenderer to ToolbarFlagElement without changing its behaviour, so only the
 * element's children are rendered.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class ToolbarFlagElementRenderer
  extends ChildOnlyRenderer<ToolbarFlagElement>
{
  public ToolbarFlagElementRenderer(RenderContext context, ToolbarFlagElement widget)
  {
    super(context, widget);
  }

}
