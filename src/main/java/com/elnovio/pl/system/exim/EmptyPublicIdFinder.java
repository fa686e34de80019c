/*
 * Supplies one shared PublicIdFinder whose batch lookup always returns an empty table, so the
 * inherited single-ID lookup always yields null and nothing existing is ever found.
 */
package com.elnovio.pl.system.exim;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import entity.KeyableBean;

import gw.entity.IEntityType;

/**
 * A finder that never finds any bean.
 */
public class EmptyPublicIdFinder implements PublicIdFinder {


  private static final EmptyPublicIdFinder _finder = new EmptyPublicIdFinder();

  public static PublicIdFinder getFinder() {
    return _finder;
  }

  /**
   * The private constructor keeps the static instance the only one; callers obtain it through
   * getFinder.
   */
  private EmptyPublicIdFinder() {
    // cannot create this class
  }


  @Override
  public ImmutableTable<IEntityType, String, KeyableBean> findByPublicId(ImmutableSetMultimap<IEntityType, String> publicIdsByType) {
    return ImmutableTable.of();
  }
}
