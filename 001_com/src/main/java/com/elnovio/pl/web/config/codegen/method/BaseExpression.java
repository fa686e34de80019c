/*
 * A BaseMethod that yields a value. Its declared return type lives in the shared metadata, set in
 * the constructor and changeable later.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;

public abstract class BaseExpression extends BaseMethod {
  public BaseExpression(PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType, CharSequence realAttribute) {
    super(parentConfig, methodName, realAttribute);
    getMetadata()._returnType = returnType;
  }

  public void setReturnType(CharSequence returnType) {
    // Once trim has dropped the metadata, setting a return type is silently ignored.
    if (getMetadata() != null) {
      getMetadata()._returnType = returnType;
    }
  }

  @Override
  public CharSequence getReturnType() {
    return getMetadata()._returnType;
  }
}
