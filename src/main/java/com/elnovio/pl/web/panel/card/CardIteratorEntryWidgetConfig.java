/*
 * Entry configuration type for card iterators, returned by their typed getEntryConfig.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;

public class CardIteratorEntryWidgetConfig extends IteratorEntryWidgetConfig {
}
