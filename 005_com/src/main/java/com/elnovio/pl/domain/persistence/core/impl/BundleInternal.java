/*
 * Extends the public Bundle contract with internal operations keyed by Key: evicting and looking
 * up beans, querying their status and their insert or delete marks, lazy and batch loading, and
 * version snapshots, where pushVersion returns the EntityBundleVersion that rollbackVersion
 * accepts.
 */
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

public interface BundleInternal extends Bundle {

  KeyableBean evict(Key id);

  void clear();

  EntityBundleVersion pushVersion();

  void rollbackVersion(EntityBundleVersion bundleVersion);

  /**
   * Returns a raw List; the overload below adds a Set of link filters and returns typed
   * KeyableBean entries. Both take root beans as varargs, so a call may pass none.
   */
  List evictUnrootedBeansFromBundle(KeyableBean... rootBeans);

  List<KeyableBean> evictUnrootedBeansFromBundle(Set<ILinkPropertyInfo> filters, KeyableBean... rootBeans);

  void copy(Bundle readBundle);

  BeanStatus getStatusInBundle(Key id);

  boolean isForDelete(Key id);

  boolean isForInsert(Key id);

  KeyableBean getBeanInBundle(Key id);

  List getReadBeans();

  List getBeansToBeRemoved(boolean withinBundle);

  boolean hasModifiedBeans();

  Collection<KeyableBean> getModifiedBeans();

  Collection<KeyableBean> getBeansInBundle();

  KeyableBean lazyLoadBean(Key id);

  List loadBeans(Collection keys);

  void refresh();

  boolean canPersist();

  CommitOptions getCommitOptions();

  void addBulkWrite(BulkWrite bulkWrite);


}
