package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.widget.WidgetEvent;

/**
 * A listview sends a QuickAdd event to add a new row to the current iterator.
 */
public class ListViewQuickAddEvent extends WidgetEvent
{
  /**
   * The list view itself is the event source, and it also handles the event.
   */
  public ListViewQuickAddEvent( ListViewWidget<?> listView )
  {
    super( listView );
  }
}
