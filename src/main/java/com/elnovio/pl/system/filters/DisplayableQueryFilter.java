package com.elnovio.pl.system.filters;

import com.elnovio.pl.system.locale.DisplayKey;

/**
 * This class provides a base type for any filter that applies
 * restrictions to a <code>Query</code>, filters beans in memory
 * and has a localizable name.
 *
 * Derived classes should:
 * - Override the <code>applyFilter</code> method.
 * - Override the <code>filterQuery</code> method.
 * - Pass a <code>com.elnovio.pl.system.locale.DisplayKey</code>
 * to the constructor.
 */
@Deprecated
public abstract class DisplayableQueryFilter 
    extends DisplayableTableFilter
    implements QueryBasedQueryFilter {

  /**
   * Subclasses still have to implement both applyFilter and filterQuery; this class only supplies
   * the display name.
   */
  protected DisplayableQueryFilter(DisplayKey key) {
    super(key);
  }

  protected DisplayableQueryFilter(String displayName) {
    super(displayName);
  }

}
