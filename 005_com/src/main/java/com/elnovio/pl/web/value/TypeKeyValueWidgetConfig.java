package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.entity.ITypeList;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * Holds the optional explicit type list expression for typekey widgets.
 */
public class TypeKeyValueWidgetConfig extends RangeValueWidgetConfig {
  private IMethodHandle _typeList;
  
  /**
   * @param expression a path to an expression
   * @return the same expression, but with the terminal component of the path removed. If the
   * expression contains no dot after its first character, the same expression is returned.
   */
  String getPathMinusLeaf(String expression) {

    // For example, "this.Policy.Type" gives "this.Policy" and "Type" stays "Type". ".Type" is also
    // returned whole, because a dot at index 0 does not count.
    int indexOfDot = expression.lastIndexOf('.');

    // Path reachable from the root should always have a dot - e.g. 'this.'
    // if not, it means we're prefixing a root directly
    if (indexOfDot > 0) {
      return expression.substring(0, indexOfDot);

      // No dot: the expression itself is the root
    } else  {
      return expression;
    }
  }
  
  public IMethodHandle getTypeList() {
    return _typeList;
  }

  /**
   * Returns null whenever an explicit type list handle is set, so the value type is consulted only
   * without one.
   */
  private ITypeList tryToDetermineTypeListType() {
    if (getTypeList() != null) {
      return null;
    }

    return getTypeListTypeFromValue();
  }

  private ITypeList getTypeListTypeFromValue() {
    IType type = getValueType();
    // An unset or unresolved value type yields null instead of a failing cast.
    if (type instanceof IErrorType) {
      return null;
    }
    if (isMultiSelect()) {
      return (ITypeList) TypeSystem.getComponentType(type);
    } else {
      return (ITypeList) type;
    }
  }
}
