/*
 * Renders one card tab as a menu item. It is active when its card is the current one, has no
 * children, takes its label from the card title, and fires the tab's explicit widget action on
 * click.
 */
package com.elnovio.pl.web.panel.card;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.menus.MenuItemRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;
import java.util.Optional;

public class CardTabWidgetRenderer<T extends CardTabWidget<?>> extends MenuItemRenderer<T>
{
  private ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper( this );

  public CardTabWidgetRenderer( RenderContext cc, T widget )
  {
    super( cc, widget );
  }

  @Override
  public boolean isActive()
  {
    return getWidget().leadsToCurrentLocation();
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    return ImmutableList.of();
  }

  @Override
  protected Optional<String> getLabel() {
    return Optional.of( getWidget().getLabel() );
  }
  @Override
  protected Optional<String> getClickAction() {
    return Optional.of( this._actionHelper.getWidgetAction( ActionWidgetRenderHelper.IdType.EXPLICIT) );
  }

  public HtmlPart render()
  {
    // A tab without visible content, or one that is not rendered in this context, yields an empty
    // part, so a hidden card leaves no tab markup.
    if( hasVisibleContent() && getWidget().isRendered( getContext() ) )
    {
      return renderAsMenuItem();
    }
    else
    {
      return HtmlPart.EMPTY;
    }
  }
}
