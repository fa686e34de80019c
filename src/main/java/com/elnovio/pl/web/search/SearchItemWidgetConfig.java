/*
 * Holds the method handles and the flag that SearchItemWidget uses during a search, and stops the
 * item from starting its own naming scope.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;

public class SearchItemWidgetConfig extends MenuItemWidgetConfig
{
  /**
   * Search, onResult, onFailure and validationError are invoked without null checks; afterFailure
   * and property may be null.
   */
  private IMethodHandle _validationError;
  private IMethodHandle _search;
  private IMethodHandle _onResult;
  private IMethodHandle _onFailure;
  private IMethodHandle _afterFailure;
  private IMethodHandle _property;
  /**
   * When true, the text field is cleared after every search, whether or not it found a result.
   */
  private boolean _clearSearchText;

  public IMethodHandle getValidationError()
  {
    return _validationError;
  }

  public IMethodHandle getSearch()
  {
    return _search;
  }

  public IMethodHandle getOnResult()
  {
    return _onResult;
  }

  public IMethodHandle getOnFailure()
  {
    return _onFailure;
  }

  public IMethodHandle getAfterFailure()
  {
    return _afterFailure;
  }

  public IMethodHandle getProperty()
  {
    return _property;
  }

  public boolean isClearSearchText()
  {
    return _clearSearchText;
  }

  @Override
  public boolean isNamingContainer( PCFElement pcfElement )
  {
    // A search item never starts a naming scope of its own.
    return false;
  }
}
