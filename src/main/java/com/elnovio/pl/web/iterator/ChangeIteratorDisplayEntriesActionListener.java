package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.Collection;
import java.util.Collections;

/**
 * An action that changes which entries one or more iterators show, such as a filter or a sort. It
 * does nothing while any of the iterators cannot hide the entries it now shows.
 */
public abstract class ChangeIteratorDisplayEntriesActionListener extends AbstractActionListener
{
  /**
   * Changes the entries the iterators show.
   */
  protected abstract void onAction_impl( SymbolProviderElement eventSource, WidgetEvent event );

  /**
   * @return the iterator widget, or a collection of iterator widgets, whose entries the action
   * changes
   */
  protected abstract Object getIteratorWidget( SymbolProviderElement eventSource );

  @Override
  protected void onAction( SymbolProviderElement eventSource, WidgetEvent event )
  {
    Object iterators = getIteratorWidget( eventSource );
    Collection<?> all = iterators instanceof Collection ? (Collection<?>) iterators : Collections.singletonList( iterators );
    for( Object iterator : all )
    {
      if( !((IteratorWidget) iterator).canHideDisplayedEntries() )
      {
        return;
      }
    }
    onAction_impl( eventSource, event );
  }
}
