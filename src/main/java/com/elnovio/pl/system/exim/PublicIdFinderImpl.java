/*
 * Looks up existing beans by public ID in batches, making one baseFindByPublicIds call per
 * requested entity type and collecting the hits into a table keyed by that requested type and each
 * bean's public ID.
 */
package com.elnovio.pl.system.exim;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.CoreFinder;

import entity.KeyableBean;

import gw.entity.IEntityType;

public class PublicIdFinderImpl implements PublicIdFinder {
  @Override
  public ImmutableTable<IEntityType, String, KeyableBean> findByPublicId(ImmutableSetMultimap<IEntityType, String> publicIdsByType) {
    ImmutableTable.Builder<IEntityType, String, KeyableBean> results = ImmutableTable.builder();
    final CoreFinder<KeyableBean> coreFinder = PLDependencies.getCoreFinder();
    for (IEntityType beanClass : publicIdsByType.keySet()) {
      // IDs with no match are simply absent from the table, so the inherited single-ID lookup
      // returns null for them.
      final ImmutableSet<KeyableBean> beans = coreFinder.baseFindByPublicIds(beanClass, publicIdsByType.get(beanClass));
      for (KeyableBean keyableBean : beans) {
        results.put(beanClass, keyableBean.getPublicID(), keyableBean);
      }
    }
    return results.build();
  }
}
