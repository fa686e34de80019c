/*
 * Base for value-less widgets placed in an iterator facet that need the iterator owning that
 * facet.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;

public abstract class IteratorFacetValueWidget<T extends ValueWidgetConfig> extends ValueWidgetWithoutValue<T>
{
  public IteratorFacetValueWidget( T config )
  {
    super( config );
  }

  protected final IteratorWidget<?> getIteratorWidget()
  {
    // Finds the nearest facet ancestor. The iterator is that facet's direct parent, which the cast
    // on the next line requires.
    PCFElement iteratorHeader = PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ITERATOR_FACET_WIDGET );
    return (IteratorWidget<?>) iteratorHeader.getParent();
  }
}
