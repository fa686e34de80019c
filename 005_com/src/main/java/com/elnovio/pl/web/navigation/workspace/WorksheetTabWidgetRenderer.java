/*
 * Renders one worksheet tab as a menu item with fixed behavior. It never opens on hover, is never
 * a top-level menu and is never disabled. Its active state comes from the tab widget, and every
 * click goes to one named handler.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.web.menus.MenuItemWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

/**
 * Renderer for an tab item on the WorksheetTabBarWidget
 */
public class WorksheetTabWidgetRenderer<T extends WorksheetTabWidget<?>> extends MenuItemWidgetRenderer<T>
{
  public WorksheetTabWidgetRenderer( RenderContext context, T widget )
    {
    super( context, widget );
    }

  public WorksheetTabWidgetRenderer( RenderContext context, T widget, boolean supportsActive )
    {
    super( context, widget, supportsActive );
    }

  @Override
  protected boolean isOpenOnHover()
    {
    return false;
    }

  @Override
  protected boolean isTopLevelMenu()
    {
    return false;
    }

  @Override
  protected boolean isActive()
    {
    return getWidget().isActive();
    }

  @Override
  protected boolean isDisabled()
    {
    return false;
    }

  @Override
  protected Optional<String> getClickAction()
    {
    // The action is always present, so each rendered tab carries the same click handler name.
    return Optional.of("gwSouthPanel.worksheetTabClick");
    }
}
