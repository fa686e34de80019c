/*
 * Represents one card of a card view and keeps its tab in step with it. On enter it builds a
 * CardTabWidget from its config, registers it with the CardTabsWidget child of the nearest
 * ancestor CardViewWidget and may make itself the current card. On leave it removes that tab
 * again. Visibility combines the base check with the list-detail selection and the card view's
 * current card. The nested printer prints the tab label as the card title.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.SkipWhenIdentifyingMeaningfulParent;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.print.WidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

public class CardWidget<T extends CardWidgetConfig> extends Widget<T> implements SkipWhenIdentifyingMeaningfulParent {

  public static class CardWidgetPrinter extends WidgetPrinter {

    @Override
    protected void printBegin(PrintContext context, Widget widget) throws IOException {
      // The title is printed after the base begin output. It uses the label of the tab created in
      // onEnter, and the print renderer must be a FOPRenderer for the cast to succeed.
      super.printBegin(context, widget);
      
      String label = ((CardWidget)widget).getCardTab().getLabel();
      ((FOPRenderer) context.getPrintRenderer()).printCardTitle(label);
    }
  }

  private CardTabWidget _cardTab;

  public CardWidget(T config) {
    super(config);
  }

  @Override
  protected void onEnter() {
    super.onEnter();

    CardTabsWidget tabs = getCardTabs();
    _cardTab = new CardTabWidget(getConfig().getCardTabConfig(), this);
    tabs.addCard(_cardTab);

    // selectOnEnter is optional; only a non-null true result selects the card, so null or false
    // leaves the current card as it was.
    if (getConfig().getSelectOnEnter() != null ) {
      Boolean shouldSelect = (Boolean)getConfig().getSelectOnEnter().invoke(this);
      if ( shouldSelect != null && shouldSelect ) {
        setCurrent();
      }
    }

  }

  public CardTabsWidget getCardTabs() {
    return getCardView().getChild(CardTabsWidget.class);
  }

  public void removeTab() {
    CardTabsWidget tabs = getCardTabs();
    tabs.removeTab(_cardTab);
  }

  @Override
  protected void onLeave() {
    super.onLeave();
    // A tab that has already left on its own is not removed a second time.
    if (!_cardTab.isLeaveCalled()) {
      removeTab();     // when the card itself leaves, its card tab must be removed from the tabs as well
    }
  }

  public CardTabWidget getCardTab() {
    return _cardTab;
  }
  
  @Override
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
    // Example: with renderedOnly true, a card under a list-detail panel shows only when the panel
    // has a selection and this card is the current card; with renderedOnly false every card passes
    // the current-card test.
    return super.isWidgetVisible(renderedOnly, renderContext, parentEditable) &&
      hasDetailForList() &&
      selectOnShow(renderedOnly);
  }

  private boolean hasDetailForList() {
    ListDetailPanelWidget ldPanel = getCardView().getListDetailPanel();
    // With no list-detail panel above the card view, the card does not depend on any selection.
    return ldPanel == null || ldPanel.getCurrentSelection() != null;
  }

  private boolean selectOnShow(boolean renderedOnly) {
    return !renderedOnly || isCurrent();
  }

  public boolean isSelectOnNewEntry() {
    return getConfig().isSelectOnNewEntry();
  }

  public boolean isCurrent() {
    return getCardView().getCurrentCard() == this;
  }

  public void setCurrent() {
    getCardView().setCurrentCard(this);
  }
  
  private CardViewWidget getCardView() {
    return PCFElementFindUtil.findAncestorByClass(this, PCFElementByClassCriteria.CARD_VIEW_WIDGET);
  }

  public String getTitle() {
    return ExpressionUtil.asStringOrEmpty(getConfig().getTitle(), this);
  }

  public IMethodHandle getOnSelect() {
    return getConfig().getOnSelect();
  }
}
