/*
 * Compares a foreign-key property by following the referenced beans. Two nulls match, and a null
 * against a non-null does not. Two beans are compared deeply through the bean matcher, which can
 * recurse further.
 */
package com.elnovio.pl.system.beanmatcher;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

public class ForeignKeyMatchHandler implements MatchHandler {

  public static final ForeignKeyMatchHandler INSTANCE = new ForeignKeyMatchHandler();

  @Override
  public boolean arePropertyValuesEqual(BeanMatcher beanMatcher, Bean bean1, Bean bean2, IEntityPropertyInfo property) {
    KeyableBean fkBean1 = (KeyableBean) property.getAccessor().getValue(bean1);
    KeyableBean fkBean2 = (KeyableBean) property.getAccessor().getValue(bean2);
    return fkBean1 == null ? fkBean2 == null : fkBean2 != null && beanMatcher.areBeansEqual(fkBean1, fkBean2);

  }

  private ForeignKeyMatchHandler() {
  }

}
