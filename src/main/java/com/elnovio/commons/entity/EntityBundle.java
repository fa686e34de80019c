package com.elnovio.commons.entity;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.transaction.Bundle;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Predicate;

public interface EntityBundle {
  /**
   * Callback for clear(BundleClearClosure). It is only ever given a non-null bean and decides per
   * bean whether that bean is evicted.
   */
  public static interface BundleClearClosure {
    /**
     * @param b a non-null KeyableBean
     * @return true if bean should be explicitly evicted, false otherwise
     */
    public boolean shouldEvict(KeyableBean b);
  }

  /**
   * Generic in the bean type, so callers get back the same static type they passed in.
   */
  public abstract <B extends KeyableBean> B add(B bean);

  public abstract KeyableBean evict(Key key);

  public abstract KeyableBean remove(KeyableBean bean);

  public abstract void clear(BundleClearClosure shouldClear);

  public abstract void clear();

  /**
   * The returned token is what rollbackVersion takes, so a caller must keep it to roll back to
   * this point.
   */
  public abstract EntityBundleVersion pushVersion();

  public abstract void rollbackVersion(EntityBundleVersion version);

  /**
   * Beans passed as keepers are exempt from eviction. The overload below also takes the links to
   * follow and returns a typed list.
   */
  public abstract List evictUnrootedBeansFromBundle(KeyableBean... keepers);

  public abstract List<KeyableBean> evictUnrootedBeansFromBundle(Set<ILinkPropertyInfo> links, KeyableBean... keepers);

  /**
   * Import the beans from the source bundle if they are not already in this bundle.
   * Also imports referenced beans into this bundle.
   */
  public abstract void copy(EntityBundle source);

  /*
  * For internal use only.
  */
  public abstract Bean newBeanInstance(IEntityType entityType);

  /**
   * Status lookup is by Key. The result is one of the four BeanStatus values.
   */
  public abstract BeanStatus getStatusInBundle(Key key);

  public abstract boolean isRemoved(Key key);

  public abstract boolean isInserted(Key key);

  public abstract KeyableBean getBeanInBundle(Key key);

  public abstract List getBeans(Predicate filter);

  public abstract List getBeansToBeInsertedInOrder();

  public abstract List getReadBeans();

  public abstract List getBeansToBeUpdated();

  public abstract List getBeansToBeRemoved();

  public abstract List getBeansToBeRemoved(boolean bundleRooted);

  public abstract boolean hasModifiedBeans();

  public abstract List getModifiedBeans();

  public abstract Collection<? extends KeyableBean> getBeansInBundle();

  public abstract KeyableBean loadBean(Key key);

  public abstract KeyableBean lazyLoadBean(Key key);

  public abstract List loadBeans(Collection keys);

  /**
   * RuntimeException is declared only to make the failure mode visible; it is unchecked, so
   * callers are not forced to catch it.
   */
  public abstract void commit() throws RuntimeException;

  public abstract void refresh();

  public abstract boolean isWriteable();

  public abstract boolean canPersist();

  /**
   * Same return type as Bean.getSafeBundle, which Gosu sees as getBundle.
   */
  public abstract Bundle getSafeBundle();

  public Collection getBeansByRootType(IEntityType type);
}
