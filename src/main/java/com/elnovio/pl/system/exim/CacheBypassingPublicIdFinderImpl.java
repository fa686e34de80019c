/*
 * Looks up each requested (type, public ID) pair one at a time through the core finder's
 * cache-bypassing query. Pairs with no bean are left out, so the returned table holds only the
 * beans that were found.
 */
package com.elnovio.pl.system.exim;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.CoreFinder;

import entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.Map;

public class CacheBypassingPublicIdFinderImpl implements PublicIdFinder {

  @Override
  public ImmutableTable<IEntityType, String, KeyableBean> findByPublicId(ImmutableSetMultimap<IEntityType, String> publicIdsByType) {

    ImmutableTable.Builder<IEntityType, String, KeyableBean> results = ImmutableTable.builder();

    // The core finder is fetched once per call and reused for every pair.
    CoreFinder coreFinder = PLDependencies.getCoreFinder();

    for (Map.Entry<IEntityType, String> publicIdMap : publicIdsByType.entries()) {
      IEntityType beanClass = publicIdMap.getKey();
      String publicId = publicIdMap.getValue();
      KeyableBean bean = coreFinder.baseFindByPublicIdByPassingCache(beanClass, publicId);
      // A null result adds no cell, so callers see a missing entry for that pair.
      if (bean != null) {
        results.put(beanClass, publicId, bean);
      }
    }
    return results.build();
  }
}
