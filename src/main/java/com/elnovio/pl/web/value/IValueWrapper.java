/*
 * Exposes a wrapped value widget together with its value expression, value type and post-on-change
 * flag.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.lang.reflect.IType;

public interface IValueWrapper {

  public ValueWidget getValueWidget();

  public IMethodHandle getValueExpression();

  public IType getValueType();

  public boolean isPostOnChange();

}
