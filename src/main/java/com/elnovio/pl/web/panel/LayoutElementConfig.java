/*
 * Holds a layout element's type, its column-count expression and whether children get borders;
 * LayoutElement evaluates the expression.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.LayoutType;

public class LayoutElementConfig extends PCFElementConfig {
  private LayoutType _layoutType;
  /**
   * Null means no column count is configured, and LayoutElement then returns an empty Optional.
   */
  private IMethodHandle _columns;
  private boolean _childBorders;


  public IMethodHandle getColumns() {
    return _columns;
  }

  public boolean hasChildBorders(){
    return _childBorders;
  }

  public LayoutType getType() {
    return _layoutType;
  }

}
