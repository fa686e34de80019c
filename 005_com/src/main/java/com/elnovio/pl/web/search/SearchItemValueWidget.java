/*
 * A text value widget that finds the search button sharing its parent, so its renderer can bind a
 * key to that button.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.value.TextValueWidget;

public class SearchItemValueWidget<T extends SearchItemValueWidgetConfig> extends TextValueWidget<T>
{
  private SearchItemButtonWidget _searchButton = null;

  public SearchItemValueWidget( T config )
  {
    super(config);
  }

  public SearchItemButtonWidget getSearchItemButtonWidget()
  {
    // Once found, the button is cached; while the result is null, each call tries the lookup
    // again.
    if ( _searchButton == null )
    {
      PCFElement<?> parent = getParent();
      if ( parent != null )
      {
        _searchButton = parent.getChild( SearchItemButtonWidget.class );
      }
    }
    return _searchButton;
  }
}
