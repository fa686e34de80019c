package com.elnovio.pl.domain.persistence.core.impl;

import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.pl.system.bundle.BulkWrite;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.KeyableBean;

import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This interface provides utilities that work specific to the internal implementation of the persistence
 * behavior in PL.
 */
public interface BundleInternal extends Bundle
{

  public KeyableBean evict(final Key id);

  /**
   * Clear all BundleBeanData from the bundle.
   * Attempts to use the bundle after firing this method may cause issues.
   */
  void clear();

  /**
   * rollbackVersion takes a handle that pushVersion returned, so keep the handle from the matching
   * push.
   */
  EntityBundleVersion pushVersion();
  void rollbackVersion(EntityBundleVersion versionHandle);

  /**
   * <p>Evict beans from the bundle that do not have a path from a root bean.</p>
   * <p>Leaf beans that are being evicted are evicted first, which in turn may cause other beans
   * to be evicted. Initially non rooted beans are capable of being promoted up the ownership chain
   * to become rooted beans, and are not removed in that case.</p>
   * @param roots at least one root bean to start from
   * @return a list of all evicted beans (including those that were never rooted)
   */
  List evictUnrootedBeansFromBundle(KeyableBean... roots);
  
  /**
   * Evict any beans that are now unrootedBeans and not contributing to the ownership links in excludeLinkTypes.
   */
  List<KeyableBean> evictUnrootedBeansFromBundle(Set<ILinkPropertyInfo> excludeLinkTypes, KeyableBean... versionRoots);

  void copy(Bundle otherBundle);
  BeanStatus getStatusInBundle(Key id);

  /**
   * Both checks take a key rather than a bean, so they can be asked before the bean itself is at
   * hand.
   */
  boolean isForDelete(Key id);

  boolean isForInsert(Key id);


  /**
   * This looks up a bean held in the bundle by key; lazyLoadBean instead hands back a new,
   * uninitialized copy.
   */
  KeyableBean getBeanInBundle(final Key id);

  Collection<KeyableBean> getReadBeans();

  /**
   * Get a list of beans that will be/have been removed on commit.
   * @return A list of KeyableBeans that will be/have been removed on commit.
   */
  List getBeansToBeRemoved(boolean include_create);

  /**
   * hasModifiedBeans gives only a yes or no; call getModifiedBeans when the beans themselves are
   * needed.
   */
  boolean hasModifiedBeans();
  Collection<KeyableBean> getModifiedBeans();
  Collection<KeyableBean> getBeansInBundle();

  /**@return a new, uninitialized copy of the bean with the given key.
   * @param id The bean key
   */
  KeyableBean lazyLoadBean(Key id);

  /**
   * Load the beans associated with the collection of keys given.
   * @param keys keys of the beans to load
   * @return A list of beans that have been loaded
   */
  List loadBeans(Collection keys);

  void refresh();

  boolean canPersist();

  CommitOptions getCommitOptions();

  /**
   * Add a bulk write to this bundle
   * @param bulkWrite - the write definition to apply on this bundle
   */
  void addBulkWrite(BulkWrite bulkWrite);

}
