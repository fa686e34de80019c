/*
 * Unordered pair of beans used as a cache key: (a, b) equals (b, a), and the XOR hash is symmetric
 * to match. Pairs where both beans are temporary compare by bean identity; otherwise the bean IDs
 * are compared by reference.
 */
package com.elnovio.pl.system.beanmatcher;

import entity.KeyableBean;

import gw.pl.util.Assert;

@SuppressWarnings("NonFinalFieldReferencedInHashCode")
public class BeanPair {

  BeanPair(KeyableBean bean1, KeyableBean bean2) {
    // Assert.check receives null when the bean is present and the message otherwise.
    Assert.check(bean1 != null ? null : "Expected non-null value for o1");
    Assert.check(bean2 != null ? null : "Expected non-null value for o2");
    _bean1 = bean1;
    _bean2 = bean2;
  }

  public KeyableBean getBean1() {
    return _bean1;
  }

  public KeyableBean getBean2() {
    return _bean2;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BeanPair)) {
      return false;
    }
    BeanPair beanPair = (BeanPair) obj;
    return equalsBeanPair(beanPair);
  }

  @Override
  public int hashCode() {
    // The branch depends on this pair alone. If either bean has a non-temporary ID, the ID objects
    // are hashed instead of the beans, in step with equalsBeanPair.
    if (_bean1.getID().isTemporary() && _bean2.getID().isTemporary()) {
      return System.identityHashCode(_bean1) ^ System.identityHashCode(_bean2);
    } else {
      return System.identityHashCode(_bean1.getID()) ^ System.identityHashCode(_bean2.getID());
    }
  }

  private boolean equalsBeanPair(BeanPair beanPair) {
    if (_bean1.getID().isTemporary() && _bean2.getID().isTemporary()) {
      return (_bean1 == beanPair._bean1 && _bean2 == beanPair._bean2)
          || (_bean1 == beanPair._bean2 && _bean2 == beanPair._bean1);
    } else {
      return (_bean1.getID() == beanPair._bean1.getID() && _bean2.getID() == beanPair._bean2.getID())
          || (_bean1.getID() == beanPair._bean2.getID() && _bean2.getID() == beanPair._bean1.getID());
    }
  }

  private KeyableBean _bean1;
  private KeyableBean _bean2;

}
