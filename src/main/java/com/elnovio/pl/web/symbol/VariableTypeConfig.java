/*
 * Common view of a variable-like config: its name, its resolved type and its raw type name.
 */
package com.elnovio.pl.web.symbol;

import gw.lang.reflect.IType;

public interface VariableTypeConfig {

  String getName();

  public IType getType();

  public String getTypeName();
}
