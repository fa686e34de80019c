/*
 * Config for a toolbar button set, holding an ordered, initially empty list of referenced iterator
 * configs.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.symbol.ReferencedWidgetElementConfig;

import java.util.ArrayList;
import java.util.List;

public class ToolbarButtonSetWidgetConfig extends SectionWidgetConfig
{
  private ArrayList<ReferencedWidgetElementConfig> _referencedIterators = new ArrayList<ReferencedWidgetElementConfig>();

  /**
   * Returns the live list; ToolbarButtonSetWidget relies on its order to pair names with ids.
   */
  public List<ReferencedWidgetElementConfig> getReferencedIterators()
  {
    return _referencedIterators;
  }

  /**
   * Linear search by name returning the first match, or null when none matches.
   */
  public ReferencedWidgetElementConfig getReferencedIterator( String iterator )
  {
    for( ReferencedWidgetElementConfig cfg : _referencedIterators )
    {
      if( cfg.getName().equals( iterator ) )
      {
        return cfg;
      }
    }
    return null;
  }

}
