package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.iterator.IteratorWidgetConfig;

/**
 * An iterator widget config that adds nothing to IteratorWidgetConfig.
 */
public class LocationRefIteratorWidgetConfig extends IteratorWidgetConfig {
}
