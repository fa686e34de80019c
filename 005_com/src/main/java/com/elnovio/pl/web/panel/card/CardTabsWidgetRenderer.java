/*
 * Renders the tab strip by asking its parent card view for the current card list. Tabs therefore
 * follow card order, including cards produced by iterators.
 */
package com.elnovio.pl.web.panel.card;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import java.util.ArrayList;
import java.util.List;

public class CardTabsWidgetRenderer<T extends CardTabsWidget<?>> extends WrapperOnlyWidgetRenderer<T>
    implements IStyleContainerRenderer {
  public CardTabsWidgetRenderer( RenderContext cc, T widget )
  {
    super( cc, widget );
  }

  @Override
  public String getContentStylingTag() {
    return "CardTabsWidget";
  }
  @Override
  public List<HtmlPart> renderChildren()
  {

    if( !shouldRenderChildren() ) {
      return ImmutableList.of();
    }
    // Assumes this tabs widget sits directly under a CardViewWidget; the cast fails otherwise.
    CardViewWidget cardView = (CardViewWidget) getWidget().getParent();
    List<CardWidget> cards = cardView.getCards();
    List<HtmlPart> retval = new ArrayList<HtmlPart>( cards.size() );
    for( CardWidget card : cards ) {
      // Each card contributes the tab it created when it was entered.
      retval.add( getContext().renderWidget( card.getCardTab() ) );
    }
    return retval;
  }
}
