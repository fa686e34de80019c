/*
 * Resolves a typekey by code from the target typelist, using the value's string form.
 */
package com.elnovio.pl.system.gosu.coercer;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.parser.coercers.BaseCoercer;
import gw.lang.reflect.IType;

public class StringToTypekeyCoercer extends BaseCoercer {
  public Object coerceValue(IType typeToCoerceTo, Object value) {
    ITypeList tlType = (ITypeList) typeToCoerceTo;
    // toString is used, so values that are not Strings resolve by their text.
    TypeKey key = tlType.getTypeKey(value.toString());
    // An unknown code raises an IllegalArgumentException naming both the value and the target
    // type, rather than returning null.
    if(key == null) {
      throw new IllegalArgumentException("Cannot convert value \"" + value + "\" to typekey of type " + typeToCoerceTo.getName());
    }
    return key;
  }

  /**
   * Returning false allows the coercion to happen implicitly.
   */
  public boolean isExplicitCoercion() {
    return false;
  }

  /**
   * Returning false means null values are not passed here, which keeps value.toString above from
   * seeing null.
   */
  public boolean handlesNull() {
    return false;
  }

  public int getPriority(IType to, IType from) {
    return 1;
  }

  public static StringToTypekeyCoercer instance() {
    return INSTANCE;
  }

  private static final StringToTypekeyCoercer INSTANCE = new StringToTypekeyCoercer();
}
