/*
 * A BaseMethod with no return value. getReturnType gives null, which AbstractMethodCall maps to
 * void.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;

public abstract class BaseStatement extends BaseMethod {
  public BaseStatement(PCFElementConfig parentConfig, CharSequence methodName, CharSequence realAttribute) {
    super(parentConfig, methodName, realAttribute);
  }

  public BaseStatement(PCFElementConfig config, String attributeName) {
    // The attribute name serves as both method name and real attribute.
    super(config, attributeName, attributeName);
  }

  public CharSequence getReturnType() {
    return null;
  }

  public void set(String expression) {
    // Null or "null" in any case keeps any existing expression rather than clearing it;
    // set("NULL") leaves the previous call in place.
    if (expression != null && !expression.equalsIgnoreCase("null")) {
      super.set(expression);
    }
  }
}
