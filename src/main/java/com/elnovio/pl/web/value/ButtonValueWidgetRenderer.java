/*
 * Renders a value widget as a menu-style button whose text is the current value, with the button
 * ARIA role and a submenu that opens below it.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.menus.TabOrMenuButtonRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

/**
 * Renders a single-select style dropdown Widget.
 */
public class ButtonValueWidgetRenderer<T extends ButtonValueWidget<?>>
  extends TabOrMenuButtonRenderer<T>
{
  /**
   * One action helper per renderer, built around this renderer and returned every time by
   * getActionHelper.
   */
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper( this );

  public ButtonValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return optionalAriaInfoForRole( AriaRole.button );
  }

  @Override
  protected boolean renderSubMenuBelowParent()
  {
    return true;
  }

  @Override
  protected Optional<String> getLabel()
  {
    // A null current value string gives an empty Optional.
    return Optional.ofNullable( getWidget().getCurrentValueAsString() );
  }

  @Override
  protected Optional<ActionWidgetRenderHelper> getActionHelper()
  {
    return Optional.of( _actionHelper );
  }
}
