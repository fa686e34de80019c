package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.menus.MenuItemWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

/**
 * Renderer implementation for the tile action implementation. Provides the ability to
 * render an action associated with a dashboard tile.
 */
public class TileActionWidgetRenderer<T extends TileActionWidget<?>> extends MenuItemWidgetRenderer<T>
{
  /**
   * One helper per renderer, bound to this renderer.
   */
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper( this );

  public TileActionWidgetRenderer( RenderContext renderContext, T widget )
  {
    super( renderContext, widget );
  }

  public TileActionWidgetRenderer( RenderContext renderContext, T widget, boolean supportsActive )
  {
    super( renderContext, widget, supportsActive );
  }

  @Override
  protected Optional<ActionWidgetRenderHelper> getActionHelper()
  {
    // Never empty, so the inherited menu item rendering always has this tile's action helper.
    return Optional.of( _actionHelper );
  }
}
