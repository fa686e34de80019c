/*
 * Pageable iterator config for panel iterators, with its entry config narrowed to the panel entry
 * config type.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.iterator.PageableIteratorWidgetConfig;

public class PanelIteratorWidgetConfig extends PageableIteratorWidgetConfig
{
  private boolean _hasCheckBoxes;

  @Override
  public PanelIteratorEntryWidgetConfig getEntryConfig()
  {
    return (PanelIteratorEntryWidgetConfig)super.getEntryConfig();
  }

  public boolean hasCheckBoxes()
  {
    // Checkboxes are on whenever a to-remove setting exists, even if the checkbox flag is false.
    return getToRemove() != null || _hasCheckBoxes;
  }

}
