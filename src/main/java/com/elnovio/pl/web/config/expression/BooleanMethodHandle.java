/*
 * Method handle for a constant boolean value. Only the two shared instances are ever created, and
 * both valueOf overloads return one of them, so isTrue and isFalse can test by identity. Invoking
 * ignores the context and the arguments.
 */
package com.elnovio.pl.web.config.expression;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

public class BooleanMethodHandle implements IMethodHandle {
  public static final BooleanMethodHandle TRUE = new BooleanMethodHandle(true);
  public static final BooleanMethodHandle FALSE = new BooleanMethodHandle(false);

  public static BooleanMethodHandle valueOf(String value) {
    // Boolean.parseBoolean is true only for "true" in any letter case; null or any other text
    // gives FALSE.
    return valueOf(Boolean.parseBoolean(value));
  }

  public static BooleanMethodHandle valueOf(boolean value) {
    return value ? TRUE : FALSE;
  }

  private Boolean _value;

  private BooleanMethodHandle(Boolean value) {
    _value = value;
  }

  public Object invoke(PCFThisSymbolProvider context, Object... args) {
    return _value;
  }

  public String getCodeString() {
    return _value.toString();
  }

  public boolean hasGSCode() {
    return true;
  }

  public IMethodHandle get() {
    return this;
  }

  /**
   * The private constructor keeps TRUE and FALSE as the only instances, so identity works; any
   * other handle type returns false here even if it evaluates to false.
   */
  public static boolean isFalse(IMethodHandle mh) {
    return mh == FALSE;
  }

  public static boolean isTrue(IMethodHandle mh) {
    return mh == TRUE;
  }
}
