/*
 * Renders the tab strip of a card view as a tablist. Tabs are taken from the parent card view's
 * cards rather than from this widget's own children. Each card, including one produced by an
 * iterator, contributes its tab in card order.
 */
package com.elnovio.pl.web.panel.card;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class CardTabsWidgetRenderer<T extends CardTabsWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IStyleTagRenderer {

  public CardTabsWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public String getContentStylingTag() {
    return "CardTabsWidget";
  }

  @Override
  public List<HtmlPart> renderChildren() {
    if (!shouldRenderChildren()) {
      return ImmutableList.of();
    }
    // The parent must be a CardViewWidget; any other parent throws ClassCastException.
    CardViewWidget cardView = (CardViewWidget) getWidget().getParent();
    List<CardWidget> cards = cardView.getCards();
    // Sized to the card count, with one rendered part per card tab.
    List<HtmlPart> parts = new ArrayList<>(cards.size());
    for (CardWidget card : cards) {
      parts.add(getContext().renderWidget(card.getCardTab()));
    }
    return parts;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.tablist);
  }
}
