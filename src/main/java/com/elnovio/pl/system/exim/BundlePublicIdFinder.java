/*
 * Resolves public IDs first against the beans already in a bundle, then sends only the unresolved
 * pairs to a backing finder. The results of both are merged into one table keyed by the requested
 * type and public ID.
 */
package com.elnovio.pl.system.exim;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.Collection;
import java.util.Map;

public class BundlePublicIdFinder implements PublicIdFinder {

  private Bundle _bundle;
  private PublicIdFinder _backingFinder;

  public BundlePublicIdFinder(Bundle bundle) {
    // Without an explicit backing finder, the finder from EmptyPublicIdFinder.getFinder() is used.
    this(bundle, EmptyPublicIdFinder.getFinder());
  }

  public BundlePublicIdFinder(Bundle bundle, PublicIdFinder backingFinder) {
    _bundle = bundle;
    _backingFinder = backingFinder;
  }

  @Override
  public ImmutableTable<IEntityType, String, KeyableBean> findByPublicId(ImmutableSetMultimap<IEntityType, String> publicIdsByType) {

    ImmutableSetMultimap.Builder<IEntityType, String> misses = ImmutableSetMultimap.builder();
    ImmutableTable.Builder<IEntityType, String, KeyableBean> result = ImmutableTable.builder();

    // Each requested (type, public ID) pair ends up either as a match in result or as an entry in
    // misses.
    for (Map.Entry<IEntityType, String> entry : publicIdsByType.entries()) {
      match(misses, result, entry.getKey(), entry.getValue());
    }

    // Only the misses reach the backing finder, so it looks up just the IDs the bundle could not
    // supply.
    result.putAll(_backingFinder.findByPublicId(misses.build()));
    return result.build();
  }

  private void match(ImmutableSetMultimap.Builder<IEntityType, String> misses, ImmutableTable.Builder<IEntityType, String, KeyableBean> matches, IEntityType beanClass, String publicId) {

    // Scans every bundle bean for each requested pair, so the cost grows with bundle size times
    // the number of requests. Assignability lets a bean of a subtype satisfy a request for its
    // supertype, and the first matching bean wins.
    for (Object o : getBeansFromBundle()) {
      KeyableBean bean = (KeyableBean) o;
      if (TypeUtil.isNominallyOrStructurallyAssignable(beanClass, bean.getIntrinsicType())) {
        if (publicId.equals(bean.getPublicID())) {
          // The cell is keyed by the requested type, not by the bean's actual type.
          matches.put(beanClass, bean.getPublicID(), bean);
          return;
        }
      }
    }

    misses.put(beanClass, publicId);
  }

  public Bundle getBundle() {
    return _bundle;
  }

  /**
   * Protected and overridable, so a subclass can supply a different set of beans to search.
   */
  protected Collection getBeansFromBundle() {
    return InternalMethods.asBundleInternal(_bundle).getBeansInBundle();
  }
}
