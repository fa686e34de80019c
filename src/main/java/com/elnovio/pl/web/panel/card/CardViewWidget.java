/*
 * Section widget that shows one card at a time and tracks which card is current. Cards are
 * collected from direct card children and from the entries of iterator children, and the list is
 * rebuilt on each call. After children are pre-rendered, the current card is kept if it is still
 * present and visible; otherwise the first visible card becomes current. Selecting a card runs its
 * onSelect handler. As a SkipWhenIdentifyingMeaningfulParent, it is passed over when finding a
 * meaningful parent.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.SkipWhenIdentifyingMeaningfulParent;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.List;

public class CardViewWidget extends SectionWidget<CardViewWidgetConfig> implements SkipWhenIdentifyingMeaningfulParent {
  public CardViewWidget(CardViewWidgetConfig config) {
    super(config);
  }

  /**
   * Null until the first visible pre-render or explicit selection; it can refer to a card that has
   * left the view until the next visible pre-render.
   */
  private CardWidget _currentCard = null;

  public List<CardWidget> getCards() {
    List<CardWidget> cards = new ArrayList<CardWidget>();
    // Only direct widget children and each iterator entry's own card are considered, in child
    // order.
    List<Widget> children = getChildren(PCFElementByClassCriteria.WIDGET);
    for (Widget child : children) {
      if (child instanceof CardWidget) {
        cards.add((CardWidget) child);
      } else if (child instanceof IteratorWidget) {
        IteratorEntryWidget[] entries = ((IteratorWidget) child).getEntries();
        for (IteratorEntryWidget<?> entry : entries) {
          CardWidget card = entry.getChild(CardWidget.class);
          Assert.check(card != null ? null : "CardWidget within CardIterator cannot be null");
          cards.add(card);
        }
      }
    }
    return cards;
  }

  @Override
  protected void afterPreRenderChildren(boolean visible) {
    super.afterPreRenderChildren(visible);
    if (visible) {
      List<CardWidget> detailPanels = getCards();
      // Reselection happens when there is no current card, the current card left the list, or it
      // became invisible. These visibility checks pass no render context and do not restrict to
      // rendered widgets.
      if (_currentCard == null || !detailPanels.contains(_currentCard) || !_currentCard.isWidgetVisible(false, null, null)) {
        // Cleared first, so if no card is visible the view ends with no current card.
        _currentCard = null;
        for (CardWidget cardWidget : detailPanels) {
          if (cardWidget.isWidgetVisible(false, null, null)) {
            changeCardSelection(cardWidget);
            break;
          }
        }
      }
    }
  }

  public CardWidget getCurrentCard() {
    return _currentCard;
  }

  /**
   * After the null check, a browser history item is recorded even when the card is already current
   * or the call later throws. Choosing the current card again does not rerun onSelect. A card
   * missing from getCards throws RuntimeException.
   */
  public void setCurrentCard(CardWidget card) {
    ArgCheck.nonNull(card, "card");
    PLDependencies.getBrowserHistory().recordHistoryItem();
    for (CardWidget cardWidget : getCards()) {
      if (cardWidget == card) {
        if (_currentCard != card) {
          changeCardSelection(card);
        }
        return;
      }
    }
    throw new RuntimeException("Detail Panel " + card + " not found in " + this);
  }

  /**
   * The card is assigned first, so onSelect already sees it as current.
   */
  private void changeCardSelection(CardWidget card) {
    _currentCard = card;
    if (_currentCard.getOnSelect() != null) {
      _currentCard.getOnSelect().invoke(_currentCard);
    }
  }

  /**
   * Only a direct parent counts here; a panel reference in between is not looked through.
   */
  public ListDetailPanelWidget getListDetailPanel() {
    final PCFElement parent = this.getParent();
    return parent instanceof ListDetailPanelWidget ? (ListDetailPanelWidget) parent : null;
  }
}
