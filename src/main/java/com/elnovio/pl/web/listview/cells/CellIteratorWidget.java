package com.elnovio.pl.web.listview.cells;

import com.elnovio.pl.web.iterator.IteratorWidget;

/**
 * An iterator inside a list view cell, repeating its entries within the cell; it behaves as any
 * IteratorWidget.
 */
public class CellIteratorWidget<T extends CellIteratorWidgetConfig> extends IteratorWidget<T>
{
  public CellIteratorWidget( T config )
  {
    super( config );
  }
}
