/*
 * Works through its config cast to IteratorSortElementConfig. A positive sort order selects a sort
 * slot on the nearest ancestor iterator widget. A SortSetting is stored there, built from the sort
 * method, the sort direction, an expression column source and this element's id.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.settings.ExpressionOrderByColumnSource;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.SortSetting;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

import java.util.Collections;

// Symbol provider that, on enter, applies the configured sort column to the enclosing iterator's
// settings, unless those settings were restored from the cache.
public class IteratorSortElement extends SymbolProviderElement {
  public IteratorSortElement(IteratorSortElementConfig compiledElement) {
    super(compiledElement);
  }

  @Override
  protected void onEnter() {
    super.onEnter();

    // The ancestor is found before the sort order is checked, so the search runs even when no sort
    // is applied.
    IteratorWidget iterator = ( IteratorWidget ) PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ITERATOR_WIDGET );

    // Sort orders are 1-based, so order 1 fills slot 0 and a zero or negative order applies
    // nothing.
    if( getSortConfig().getSortOrder() > 0 ) {
      IteratorWidgetSettings settings = iterator.getSettings();
      if( !settings.isFromCache() ) {
        // The same sort method feeds both the sort keys and the column source, and the column
        // source is tied to the enclosing iterator config.
        settings.setSortSetting( getSortConfig().getSortOrder() - 1,
            new SortSetting(
                Collections.singletonList( getSortConfig().getSortByMethod() ),
                getSortConfig().getSortDirection(),
                new ExpressionOrderByColumnSource( getIteratorConfig(), Collections.singletonList( getSortConfig().getSortByMethod() ) ),
                getId() ), true );
      }
    }
  }

  private IteratorWidgetConfig getIteratorConfig() {
    // Searches the config ancestors, not the widget ancestors searched in onEnter.
    return PCFElementConfigFindUtil.findAncestor( getConfig(), IteratorWidgetConfig.class );
  }

  protected IteratorSortElementConfig getSortConfig() {
    return ( IteratorSortElementConfig ) getConfig();
  }

}
