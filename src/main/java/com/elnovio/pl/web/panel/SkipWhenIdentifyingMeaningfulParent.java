package com.elnovio.pl.web.panel;

/**
 * Marker for widgets and widget configs that are skipped when identifying the nearest meaningful parent.
 */
public interface SkipWhenIdentifyingMeaningfulParent {
}
