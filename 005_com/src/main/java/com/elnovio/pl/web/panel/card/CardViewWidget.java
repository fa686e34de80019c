/*
 * Holds a set of cards, either as direct children or as one per entry of a child iterator, and
 * tracks which card is current. After its children pre-render, it repairs the selection if the
 * current card is missing, removed or invisible by picking the first visible card. Selecting a
 * card fires that card's onSelect handler only when the selection actually changes.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.PanelContainer;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.List;

public class CardViewWidget extends SectionWidget<CardViewWidgetConfig> implements PanelContainer {
  public CardViewWidget( CardViewWidgetConfig config ) {
    super( config );
  }

  /**
   * Null until a card is chosen, and left null after pre-render when no card is visible.
   */
  private CardWidget _currentCard = null;

  /**
   * Cards are listed in child order; an iterator contributes the CardWidget child of each of its
   * entries, in entry order.
   */
  public List<CardWidget> getCards() {
    List<CardWidget> ret = new ArrayList<>();
    List<Widget> panelDefs = getChildren( PCFElementByClassCriteria.WIDGET );
    for( Widget child : panelDefs ) {
      if( child instanceof CardWidget ) {
        ret.add( (CardWidget) child );
      }
      else if( child instanceof IteratorWidget ) {
        IteratorEntryWidget<?>[] entryWidgets = ((IteratorWidget) child).getEntries();
        for( IteratorEntryWidget<?> entryWidget : entryWidgets ) {
          CardWidget cardEntry = entryWidget.getChild( CardWidget.class );
          Assert.check( cardEntry != null ? null : "CardWidget within CardIterator cannot be null" );
          ret.add( cardEntry );
        }
      }
    }
    return ret;
  }

  @Override
  protected void afterPreRenderChildren( boolean fIsRendered )
  {
    super.afterPreRenderChildren( fIsRendered );

    if( fIsRendered )
    {
      List<CardWidget> detailPanels = getCards();
      // Example: with cards A, B and C, where A is current but now invisible, the selection clears
      // and moves to B if B is visible. If no card is visible, it stays null.
      if( _currentCard == null || !detailPanels.contains( _currentCard ) ||
          !_currentCard.isWidgetVisible( false, null, null ) )
      {
        _currentCard = null;
        for( CardWidget p : detailPanels )
        {
          if( p.isWidgetVisible( false, null, null ) )
          {
            changeCardSelection( p );
            break;
          }
        }
      }
    }
  }

  public CardWidget getCurrentCard()
  {
    return _currentCard;
  }

  public void setCurrentCard( CardWidget card )
  {
    ArgCheck.nonNull( card, "card" );

    // History is recorded before the lookup, so reselecting the current card, or passing a card
    // that is not found, still adds an item.
    PLDependencies.getBrowserHistory().recordHistoryItem();

    for( CardWidget it : getCards() ) {
      if( it == card ) {
        if( _currentCard != card ) {
          changeCardSelection( card );
        }
        return;
      }
    }
    throw new RuntimeException( "Detail Panel " + card + " not found in " + this );
  }

  private void changeCardSelection( CardWidget detailPanel )
  {
    _currentCard = detailPanel;
    if( _currentCard.getOnSelect() != null )
    {
      _currentCard.getOnSelect().invoke( _currentCard );
    }
  }

  public ListDetailPanelWidget getListDetailPanel()
  {
    PCFElement parent = getParent();
    return parent instanceof ListDetailPanelWidget ? (ListDetailPanelWidget) parent : null;
  }

  public CardTabsWidget getTabsWidget()
  {
    return getChild( CardTabsWidget.class );
  }
}
