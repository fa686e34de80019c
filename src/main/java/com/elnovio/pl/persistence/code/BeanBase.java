/*
 * Routes equals, hashCode and toString to BeanProxy, so a bean's equality, hash code and string
 * form follow BeanProxy's rules instead of Object's defaults.
 */
package com.elnovio.pl.persistence.code;

import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.pl.persistence.core.Bean;

public abstract class BeanBase extends BeanMethodsBase implements Bean {
  @Override
  public boolean equals(Object obj) {
    return BeanProxy.beanEquals(this, obj);
  }

  @Override
  public int hashCode() {
    return BeanProxy.beanHashCode(this);
  }

  @Override
  public String toString() {
    return BeanProxy.beanToString(this);
  }
}
