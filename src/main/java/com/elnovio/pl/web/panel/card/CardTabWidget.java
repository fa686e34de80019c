/*
 * Clickable tab bound to one card. Its render id, label, current-location state and visibility all
 * come from that card. Selecting it makes the card current and asks the client to keep its scroll
 * position.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.render.RenderContext;

public class CardTabWidget<T extends CardTabWidgetConfig> extends ActionWidget<T>
  implements IMinimizableWidgetWithIcon<T>
{
  private CardWidget _card;

  public CardTabWidget( T config, CardWidget card )
  {
    super( config );
    _card = card;
  }

  @Override
  public String getRenderId()
  {
    return getCard().getRenderId() + "Tab";
  }

  @Override
  public String getLabel()
  {
    return _card.getTitle();
  }

  @Override
  public boolean leadsToCurrentLocation()
  {
    return _card.isCurrent();
  }

  @Override
  public boolean isWidgetVisible( boolean asLocation, RenderContext cc, Boolean forceHide ) {
    // The passed arguments are not used: the tab is visible exactly when its card is visible as a
    // non-location.
    return _card.isWidgetVisible( false, null, null );
  }

  public CardWidget getCard()
  {
    return _card;
  }

  public void select()
  {
    getCard().setCurrent();
    RequestAttributeUtil.setRestoreClientScrollPosition();
  }
}
