/*
 * Config that carries a single value-expression method handle and returns it unchanged, or null
 * when unset.
 */
package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class ReflectConditionElementConfig extends PCFElementConfig {

  private IMethodHandle _valueExpression;

  public IMethodHandle getValueExpression() {
    return _valueExpression;
  }
}
