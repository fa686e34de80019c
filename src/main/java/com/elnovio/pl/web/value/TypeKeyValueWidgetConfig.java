/*
 * Config for type-key value widgets: it holds a type-list handle and can strip the last dotted
 * segment from a value expression.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class TypeKeyValueWidgetConfig extends RangeValueWidgetConfig {
  private IMethodHandle _typeList;

  /**
   * For example, "a.b.c" gives "a.b". Input with no dot, or whose only dot is at index 0, is
   * returned unchanged.
   */
  String getPathMinusLeaf( String valueExpr ) {
    int index = valueExpr.lastIndexOf( '.' );
    if( index > 0 ) {
      return valueExpr.substring( 0, index );
    }
    return valueExpr;
  }

  public IMethodHandle getTypeList() {
    return _typeList;
  }
}
