/*
 * Abstract config base that both the iterator header and footer configs extend.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.widget.WidgetConfig;

public abstract class IteratorFacetWidgetConfig extends WidgetConfig
{
}
