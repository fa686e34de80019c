/*
 * Iterator config that narrows the entry config to the card entry type; the cast fails if another
 * entry config type was set.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.iterator.IteratorWidgetConfig;

@SuppressWarnings({"UnusedDeclaration"})
public class CardIteratorWidgetConfig extends IteratorWidgetConfig
{
  @Override
  public CardIteratorEntryWidgetConfig getEntryConfig()
  {
    return (CardIteratorEntryWidgetConfig) super.getEntryConfig();
  }
}
