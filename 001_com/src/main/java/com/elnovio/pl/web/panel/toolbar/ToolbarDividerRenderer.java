/*
 * Renders no markup for a divider widget; inside a toolbar render context it only marks a pending
 * divider, which the next toolbar input draws through renderAnyDividers.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.widget.Widget;

public class ToolbarDividerRenderer extends WidgetRenderer
{
  public void renderBegin( RenderContext context, Widget widget )
  {
    if( context instanceof ToolbarRenderer.ToolbarRenderContext )
    {
      ((ToolbarRenderer.ToolbarRenderContext)context).markDivider();
    }
  }
}
