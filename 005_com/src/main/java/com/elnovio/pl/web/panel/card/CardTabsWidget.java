/*
 * Holds a card view's tabs, which are added as cards are entered and removed as they leave. When
 * hide-if-single is configured, visibility counts the visible tabs and hides the strip unless more
 * than one remains.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;

public class CardTabsWidget<T extends CardTabsWidgetConfig> extends Widget<T>
{
  public CardTabsWidget( T config )
  {
    super( config );
  }

  void addCard( CardTabWidget tab )
  {
    add( tab );
    // A tab added after this container was created, or after it was entered, must catch up on
    // those lifecycle steps itself: postCreate first, then enter only if the container is entered.
    if( isPostCreateCalled() )
    {
      tab.postCreate();
      if( isEntered() )
      {
        tab.enter();
      }
    }
  }

  public void removeTab( CardTabWidget cardTab )
  {
    remove( cardTab );
  }

  @Override
  public boolean isWidgetVisible(final boolean asLocation, final RenderContext cc, final Boolean curEditable) {
    if (!super.isWidgetVisible(asLocation, cc, curEditable)) {
      return false;
    }
    // With no render context, or with hide-if-single off, the strip stays visible. Otherwise, two
    // tabs with one visible card give a count of 1 and hide it.
    if (cc == null || !getConfig().isHideTabIfSingle()) {
      return true;
    }
    List<PCFElement> visibleTabs = getChildren((PCFElementByClassCriteria) pcfElement ->
        (pcfElement instanceof CardTabWidget) && ((CardTabWidget<?>) pcfElement).isWidgetVisible(asLocation, cc, null));
    return visibleTabs.size() > 1;
  }

  /**
   * @return true if the card view holding these tabs sits directly in a Screen;
   *   false when it is nested deeper, e.g. in a subview
   */
  public boolean isTopLevelCards() {
    return getParent().getParent() instanceof ScreenWidget;
  }
}
