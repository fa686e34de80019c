/*
 * Maps an array of keyable beans to a Key array of the same length, holding each bean's ID at the
 * same position.
 */
package com.elnovio.pl.system.gosu.coercer;

import entity.KeyableBean;

import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Key;

public class KeyArrayCoercer extends StandardCoercer {
  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    // The value must be a KeyableBean[], and the target type is not consulted. A null element
    // throws at getID.
    KeyableBean[] beans = (KeyableBean[]) value;
    Key[] returnKeys = new Key[beans.length];
    for (int i = 0; i < beans.length; i++) {
      KeyableBean bean = beans[i];
      returnKeys[i] = bean.getID();
    }
    return returnKeys;
  }

  public static KeyArrayCoercer instance()
  {
    return INSTANCE;
  }

  private static final KeyArrayCoercer INSTANCE = new KeyArrayCoercer();
}
