/*
 * Renders one worksheet tab as a menu item reshaped into an ARIA tab. It never opens on hover and
 * is never a top-level menu or disabled. It reports selection from the widget's active state and
 * routes clicks to a fixed client-side handler.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.menus.MenuItemWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class WorksheetTabWidgetRenderer<T extends WorksheetTabWidget<?>> extends MenuItemWidgetRenderer<T>
{

  public WorksheetTabWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }
  
  /**
   * Passes supportsActive through to the menu item renderer; the two-argument constructor leaves
   * that to the parent's default.
   */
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
  public Optional<Boolean> getIsSelected()
  {
    // Always present, so an inactive tab states selected as false instead of omitting the state.
    return Optional.of(isActive());
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return optionalAriaInfoForRole(AriaRole.tab);
  }
  
  @Override
  protected Optional<String> getAriaControlsId()
  {
    return Optional.empty();
  }
  
  @Override
  protected boolean isDisabled() {
    return false;
  }

  @Override
  protected Optional<String> getClickAction()
  {
    return Optional.of("gwSouthPanel.worksheetTabClick");
  }

  @Override
  protected Optional<NestedTemplate> getHtmlLabel() {
    return Optional.empty();
  }
}
