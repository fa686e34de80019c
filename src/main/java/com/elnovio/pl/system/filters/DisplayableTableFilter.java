package com.elnovio.pl.system.filters;

import com.elnovio.pl.system.locale.DisplayKey;

/**
 * This class provides a base type for any <code>BeanBasedQueryFilter</code>
 * that has a localizable name. The name is either a
 * <code>DisplayKey</code> or a plain display string.
 *
 * Derived classes should:
 * - Override the <code>applyFilter</code> method.
 * - Pass a <code>com.elnovio.pl.system.locale.DisplayKey</code>
 * to the constructor.
 */
@Deprecated
public abstract class DisplayableTableFilter 
    implements BeanBasedQueryFilter {

  private String _displayName;
  private DisplayKey _key;

  public DisplayableTableFilter(String displayName) {
    _displayName = displayName;
  }

  protected DisplayableTableFilter(DisplayKey key) {
    _key = key;
  }

  /**
   * The key wins when it is set. Otherwise the plain string is returned as is, which may be null.
   */
  public String toString() {
    return (_key != null) ? gw.api.locale.DisplayKey.get(_key.getTag()) : _displayName;
  }

}
