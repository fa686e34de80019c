/*
 * Renderer for a toolbar button set that inherits ChildOnlyRenderer's behavior and adds nothing of
 * its own.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class ToolbarButtonSetWidgetRenderer<T extends ToolbarButtonSetWidget<?>> extends ChildOnlyRenderer<T>
{
  public ToolbarButtonSetWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

}
