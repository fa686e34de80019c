/*
 * Iterator whose entries are card-iterator entries sharing this iterator's list-detail panel.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;

public class CardIteratorWidget extends IteratorWidget<CardIteratorWidgetConfig>
{
  public CardIteratorWidget( CardIteratorWidgetConfig config )
  {
    super( config );
  }

  @Override
  protected IteratorEntryWidget createNewEntry( boolean isForAdd, Object value ) {
    IteratorEntryWidget newEntry = new CardIteratorEntryWidget(
        getConfig().getEntryConfig(), value, isForAdd, _listDetailPanel );
    add( newEntry );
    // The entry is added as a child before postCreate is called, and it is returned already
    // created.
    newEntry.postCreate();
    return newEntry;
  }
}
