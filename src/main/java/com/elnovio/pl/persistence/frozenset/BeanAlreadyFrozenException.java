/*
 * Signals an attempt to freeze a bean that is already frozen, naming the bean.
 */
package com.elnovio.pl.persistence.frozenset;

import entity.FrozenSetMember;

public class BeanAlreadyFrozenException extends FrozenBeanException {
  public BeanAlreadyFrozenException(FrozenSetMember bean) {
    super("Cannot freeze bean '%s', because it is already frozen.", bean);
  }
}
