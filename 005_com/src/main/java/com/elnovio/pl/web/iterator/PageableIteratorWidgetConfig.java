/*
 * Iterator config that adds a toolbar config holding the paging and filter controls.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;

public class PageableIteratorWidgetConfig extends IteratorWidgetConfig {

  private ToolbarWidgetConfig _pagingAndFiltersToolbarConfig;

  public ToolbarWidgetConfig getPagingAndFiltersToolbarConfig()
  {
    return _pagingAndFiltersToolbarConfig;
  }
}
