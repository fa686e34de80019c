/*
 * Widget holding a card view's tabs. Tabs added after this widget has been created are brought up
 * to the same lifecycle point. The whole strip can hide itself when only one tab would show.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;

public class CardTabsWidget<T extends CardTabsWidgetConfig> extends Widget<T> {


  public CardTabsWidget(T config) {
    super(config);
  }

  /**
   * A tab added late is post-created, and then entered if this widget is already entered, so it
   * matches tabs present from the start; postCreate runs before enter.
   */
  void addCard(CardTabWidget tab) {
    add(tab);
    if (isPostCreateCalled()) {
      tab.postCreate();
      if (isEntered()) {
        tab.enter();
      }
    }
  }

  public void removeTab(CardTabWidget cardTab) {
    remove(cardTab);
  }

  @Override
  public boolean isWidgetVisible(final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable) {
    if (!super.isWidgetVisible(renderedOnly, renderContext, parentEditable)) {
      return false;
    }
    // With hideTabIfSingle set and a render context, the strip shows only with two or more visible
    // tabs and hides with zero or one. Without a render context the check is skipped and the strip
    // counts as visible.
    if (renderContext != null && getConfig().isHideTabIfSingle()) {
      List visibleTabs = getChildren((PCFElementByClassCriteria) pcfElement ->
          ((pcfElement instanceof CardTabWidget) && ((CardTabWidget) pcfElement).isWidgetVisible(renderedOnly, renderContext, null)));
      return visibleTabs.size() > 1;
    } else {
      return true;
    }
  }

}
