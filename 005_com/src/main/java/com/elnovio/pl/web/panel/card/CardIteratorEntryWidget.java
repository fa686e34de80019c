/*
 * Entry widget that the card iterator creates for each value; it adds no behaviour and passes the
 * config, value, new-entry flag and list-detail panel to its base.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;

public class CardIteratorEntryWidget extends IteratorEntryWidget<CardIteratorEntryWidgetConfig>
{
  public CardIteratorEntryWidget(CardIteratorEntryWidgetConfig config, Object entryValue, boolean isForNewEntry, ListDetailPanelWidget<?> listDetailPanel) {
    super( config, entryValue, isForNewEntry, listDetailPanel );
  }
}
