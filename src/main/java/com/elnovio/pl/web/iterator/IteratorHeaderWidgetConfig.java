/*
 * Header config, a facet config with no settings of its own.
 */
package com.elnovio.pl.web.iterator;

public class IteratorHeaderWidgetConfig extends IteratorFacetWidgetConfig
{
}
