/*
 * Declares a subclass of IteratorWidgetConfig that adds no fields or methods of its own.
 */
package com.elnovio.pl.web.listview.cells;

import com.elnovio.pl.web.iterator.IteratorWidgetConfig;

public class CellIteratorWidgetConfig extends IteratorWidgetConfig
{
}
