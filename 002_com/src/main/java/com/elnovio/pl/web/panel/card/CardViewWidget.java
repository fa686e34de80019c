/*
 * Holds a set of cards and tracks which one is current. The cards are either direct children or
 * one card per entry of an iterator child. After its children pre-render while visible, the widget
 * keeps the current card if it is still listed and visible; otherwise it selects the first visible
 * card. setCurrentCard records a browser history item before switching. Every change of selection
 * runs the new card's onSelect handler, if it has one.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.PanelContainer;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime representation of a CardViewPanel.
 *
 */
public class CardViewWidget extends SectionWidget implements PanelContainer {

  public CardViewWidget (CardViewWidgetConfig config) {
    super(config);
  }

  /**
   * Null until a visible pre-render finds a visible card, or until setCurrentCard is called.
   */
  private CardWidget _currentCard = null;

  /**
   * Builds a new list on each call, in child order, with iterator entries flattened in entry
   * order. Every iterator entry must contain a card.
   */
  public List<CardWidget> getCards() {
    List<CardWidget> cards = new ArrayList<CardWidget>();
    List<Widget> children = getChildren(Widget.class);
    for (Widget child : children) {
      if (child instanceof CardWidget) {
        cards.add((CardWidget)child);
      }
      else if (child instanceof IteratorWidget) {
        IteratorEntryWidget[] entries = ((IteratorWidget) child).getEntries();
        for (IteratorEntryWidget entry : entries) {
          CardWidget card = entry.getChild(CardWidget.class);
          // Assert.check takes a message, and null means the check passed.
          Assert.check(card != null ? null : "CardWidget within CardIterator cannot be null");
          cards.add(card);
        }
      }
    }

    return cards;
  }

  @Override
  protected void afterPreRenderChildren(RenderContext context, boolean visible) {
    super.afterPreRenderChildren(context, visible);
    if (visible) {
      List<CardWidget> detailPanels = getCards();
      // Returning here keeps the existing selection and skips onSelect.
      if (_currentCard != null && detailPanels.contains(_currentCard) && _currentCard.isWidgetVisible(false, null, null))
        return;

      // Cleared first so that, when no card is visible, the current card stays null.
      _currentCard = null;

      for (CardWidget cardWidget : detailPanels) {
        if (cardWidget.isWidgetVisible(false, null, null)) {
          changeCardSelection(cardWidget);
          break;
        }
      }
    }
  }

  public CardWidget getCurrentCard() {
    return _currentCard;
  }

  /**
   * The card must be visible. History is recorded before the lookup, so it is recorded even when
   * the card is already current or is not found and the method throws.
   */
  public void setCurrentCard(CardWidget card) {
    ArgCheck.nonNull(card, "card");
    Assert.check(card.isVisible() ? null : "Can't switch to a CardWidget that is not visible.");

    PLDependencies.getBrowserHistory().recordHistoryItem();

    for (CardWidget cardWidget : getCards()) {
      if (cardWidget == card) {
        // Reselecting the current card does not rerun onSelect.
        if (_currentCard != card) {
          changeCardSelection(card);
        }
        return;
      }
    }

    throw new RuntimeException("Detail Panel " + card + " not found in " + this);
  }

  private void changeCardSelection(CardWidget card) {
    _currentCard = card;
    if (_currentCard.getConfig().getOnSelect() != null) {
      _currentCard.getConfig().getOnSelect().invoke(_currentCard);
    }
  }

  /**
   * Null when the parent is not a list-detail panel.
   */
  public ListDetailPanelWidget getListDetailPanel() {
    PCFElement parent = getParent();
    return parent instanceof ListDetailPanelWidget ? (ListDetailPanelWidget)parent : null;
  }

  public CardTabsWidget getTabsWidget() {
    return getChild(CardTabsWidget.class);
  }
}
