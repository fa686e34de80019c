/*
 * Replaces a keyable bean with its ID. The target type is ignored, and the value must be a
 * KeyableBean.
 */
package com.elnovio.pl.system.gosu.coercer;

import entity.KeyableBean;

import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IType;

public class KeyCoercer extends StandardCoercer {

  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    return ((KeyableBean) value).getID();
  }

  public static KeyCoercer instance()
  {
    return INSTANCE;
  }

  private static final KeyCoercer INSTANCE = new KeyCoercer();
}
