/*
 * Pageable iterator whose checkbox setting comes from its config and whose new entries are created
 * as PanelIteratorEntryWidget instances.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.PageableIteratorWidget;

public class PanelIteratorWidget<T extends PanelIteratorWidgetConfig> extends PageableIteratorWidget<T>
{
  public PanelIteratorWidget( T config )
  {
    super( config );
  }

  public boolean hasCheckBoxes()
  {
    return getConfig().hasCheckBoxes();
  }

  public boolean hasChildBorders()
  {
    // Child borders follow the checkbox setting exactly.
    return hasCheckBoxes();
  }

  @Override
  protected IteratorEntryWidget createNewEntry(boolean addEntryToRendererTable, Object entryValue)
  {
    IteratorEntryWidget newEntry = new PanelIteratorEntryWidget<>( getConfig().getEntryConfig(), entryValue, addEntryToRendererTable, _listDetailPanel );
    // The entry is added as a child before postCreate, so postCreate runs with the entry already
    // in the tree.
    add( newEntry );
    newEntry.postCreate();
    return newEntry;
  }
}
