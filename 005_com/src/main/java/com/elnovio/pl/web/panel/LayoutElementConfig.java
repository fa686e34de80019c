/*
 * Holds a layout element's settings: its layout type, an optional columns expression and a border
 * flag, read through plain getters.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.LayoutType;

public class LayoutElementConfig extends PCFElementConfig
{
  private LayoutType _layoutType;
  /**
   * Null when no column count is configured; LayoutElement then reports no columns.
   */
  private IMethodHandle _columns;
  private boolean _border;


  public IMethodHandle getColumns()
  {
    return _columns;
  }

  public boolean isBorder()
  {
    return _border;
  }

  public LayoutType getType()
  {
    return _layoutType;
  }
}
