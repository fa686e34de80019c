package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.lang.reflect.IType;

/**
 * Common value/type accessors of value wrapper configs, so that ValueWidgetConfig/Element can access
 * the common value/type stuff.
 */
public interface IValueWrapperConfig {
  IMethodHandle getValueExpression();

  /**
   * Static type of the value expression. ValueWrapperWidgetConfig returns the error type here
   * instead of null.
   */
  IType getValueType();

  boolean isPostOnChange();

  IType getValueTypeForReflection();
}
