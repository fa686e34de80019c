/*
 * Iterator entry type for card iterators; it adds nothing to the base entry and passes the config,
 * row value, blank flag and enclosing list-detail panel straight through.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;

public class CardIteratorEntryWidget extends IteratorEntryWidget<CardIteratorEntryWidgetConfig> {
  public CardIteratorEntryWidget(CardIteratorEntryWidgetConfig config, Object value, boolean blank, ListDetailPanelWidget listDetailPanel) {
    super(config, value, blank, listDetailPanel);
  }
}
