/*
 * Entry configuration for panel iterators, which passes its own class to setElementClass when
 * constructed.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;

public class PanelIteratorEntryWidgetConfig extends IteratorEntryWidgetConfig
{
  public PanelIteratorEntryWidgetConfig()
  {
    setElementClass(PanelIteratorEntryWidgetConfig.class);
  }

}
