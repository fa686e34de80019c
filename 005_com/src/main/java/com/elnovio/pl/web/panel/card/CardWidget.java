/*
 * One card in a card view. On enter it creates its own tab, registers it with the view's tab
 * strip, and makes itself current if its select-on-enter expression yields true; on leave it
 * removes that tab. Its visibility also requires any enclosing list-detail panel to have a
 * selection. As a location, it counts only while it is current.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.AbstractSectionRefWidget;
import com.elnovio.pl.web.panel.PanelContainer;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.print.WidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

public class CardWidget<T extends CardWidgetConfig> extends AbstractSectionRefWidget<T> implements PanelContainer
{

  private CardTabWidget _cardTab;

  /**
   * Printer that, after the base begin step, prints the card's tab label as a title. It needs a
   * FOP print renderer and a card that has been entered.
   */
  public static class CardWidgetPrinter extends WidgetPrinter {

    @Override
    protected void printBegin( PrintContext pc, Widget widget ) throws IOException {
      super.printBegin( pc, widget );

      String title = ((CardWidget) widget).getCardTab().getLabel();
      ((FOPRenderer) pc.getPrintRenderer()).printCardTitle(title );
    }
  }

  public CardWidget( T config )
  {
    super( config );
  }

  @Override
  protected void onEnter()
  {
    super.onEnter();
    CardTabsWidget tabs = getCardTabs();
    // A fresh tab is made on every enter, and onLeave removes it again, so the strip holds only
    // tabs of entered cards.
    _cardTab = new CardTabWidget( getConfig().getCardTabConfig(), this );
    tabs.addCard( _cardTab );

    if( getConfig().getSelectOnEnter() != null )
    {
      // A null or false result leaves the selection unchanged; true calls setCurrent, which also
      // records a history item.
      Boolean selectOnEnter = (Boolean) getConfig().getSelectOnEnter().invoke( this );
      if( selectOnEnter != null && selectOnEnter ) {
        setCurrent();
      }
    }
  }

  public CardTabsWidget getCardTabs() {
    return getCardView().getChild( CardTabsWidget.class );
  }

  public void removeTab() {
    CardTabsWidget tabs = getCardTabs();
    tabs.removeTab( _cardTab );
  }

  @Override
  protected void onLeave() {
    super.onLeave();
    if ( !_cardTab.isLeaveCalled() ) {
      removeTab();
    }
  }

  public CardTabWidget getCardTab() {
    return _cardTab;
  }

  @Override
  public boolean isWidgetVisible(boolean asLocation, final RenderContext cc, final Boolean isEditable) {
    final ListDetailPanelWidget ldPanel;
    // Example: inside a list-detail panel with no selected row, the card is hidden. With
    // asLocation true, a visible card that is not current still gives false.
    return super.isWidgetVisible(asLocation, cc, isEditable) &&
        ( ((ldPanel = getCardView().getListDetailPanel()) == null) || ldPanel.getCurrentSelection() != null ) &&
        (!asLocation || isCurrent());
  }

  public boolean isSelectOnNewEntry()
  {
    return getConfig().isSelectOnNewEntry();
  }

  public boolean isCurrent()
  {
    return getCardView().getCurrentCard() == this;
  }

  public void setCurrent() {
    getCardView().setCurrentCard( this );
  }

  private CardViewWidget getCardView()
  {
    return PCFElementFindUtil.findAncestorByClass( this, PCFElementByClassCriteria.CARD_VIEW_WIDGET );
  }

  public String getShortcut() {
    return getConfig().getShortcut();
  }

  public String getTitle() {
    return ExpressionUtil.asStringOrEmpty(getConfig().getTitle(), this);
  }

  public IMethodHandle getOnSelect() {
    return getConfig().getOnSelect();
  }
}
