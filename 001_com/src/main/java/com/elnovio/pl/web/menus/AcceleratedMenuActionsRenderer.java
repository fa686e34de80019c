package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

/**
 * Renders a container for one or more menu actions.  This is like the MenuActions widget, but without the menu
 * presentation so that submenu items will be accelerated instead (as opposed to menu items).
 */
public class AcceleratedMenuActionsRenderer extends WidgetRenderer
{

  @Override
  protected void renderBegin( RenderContext context, Widget widget )
  {
    HTMLRenderUtil.renderContainerBegin( context.getOut(), widget.getRenderId( context ), "acceleratedmenuactions" );
  }

  @Override
  protected void renderEnd( RenderContext context, Widget widget )
  {

	// Must use the same class name as renderBegin, because the two calls open and close the one
	// container that wraps the children.
	HTMLRenderUtil.renderContainerEnd( context.getOut(), "acceleratedmenuactions" );
  }

}
