package com.elnovio.pl.system.filters;

import com.elnovio.pl.system.locale.DisplayKey;

/**
 * An table filter which provides an implementation of the displayName method
 */
public abstract class DisplayableTableFilter implements BeanBasedQueryFilter{

  private String _displayName;

  public DisplayableTableFilter(String displayName) {
    _displayName = displayName;
  }

  protected DisplayableTableFilter(DisplayKey key) {
    // The text is localized once at construction. Later locale changes are not reflected.
    _displayName = key.localize();
  }

  /**
   * Display this QueryBasedQueryFilter for UI.
   *
   * @return the name of the QueryBasedQueryFilter for UI
   */
  public String toString() {
    return _displayName;
  }
}
