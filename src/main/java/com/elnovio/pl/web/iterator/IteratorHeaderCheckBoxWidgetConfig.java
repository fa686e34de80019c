package com.elnovio.pl.web.iterator;

/**
 * Config for a header checkbox tied to iterator behavior.
 * The checkbox is rendered only if the associated iterator has entries (see IteratorHeaderCheckBoxWidget.isWidgetVisible)
 */
public class IteratorHeaderCheckBoxWidgetConfig extends IteratorCheckBoxBaseWidgetConfig {
}
