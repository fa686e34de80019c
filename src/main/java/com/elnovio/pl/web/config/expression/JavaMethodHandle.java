/*
 * Base for handles with no Gosu code: getCodeString returns null and hasGSCode false, leaving
 * invoke to subclasses.
 */
package com.elnovio.pl.web.config.expression;

public abstract class JavaMethodHandle implements IMethodHandle {

  public String getCodeString() {
    return null;
  }

  public boolean hasGSCode() {
    return false;
  }

  public IMethodHandle get() {
    return this;
  }
}
