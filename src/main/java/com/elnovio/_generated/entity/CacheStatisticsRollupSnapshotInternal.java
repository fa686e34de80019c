/*
 * Adds write access to a cache statistics rollup snapshot, viewed here as a KeyableBean with
 * public snapshot methods rather than through its own entity type.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the CacheStatisticsRollupSnapshot entity, reached through CacheStatisticsRollupSnapshotInternalAccess.
 */
public interface CacheStatisticsRollupSnapshotInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.cache2.CacheStatisticsRollupSnapshotPublicMethods {
  /**
   * The averages are primitive long, so they cannot be set to null and any fractional average must
   * be rounded before it is passed in.
   */
  void setAverageNumHits(long value);
  void setAverageNumMisses(long value);
  void setAverageNumMissesWhenCacheFull(long value);
  void setAverageSpaceRetained(long value);
  void setServerId(String value);
  void setSliceTimestamp(java.util.Date value);
}
