/*
 * Immutable value holder implementing the rollup data interface: the constructor stores a slice
 * timestamp and four averaged counters as given, the getters return them, and the CSV line is
 * delegated to a static helper on the rollup snapshot domain class.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.domain.cache2.impl.CacheStatisticsRollupSnapshotImpl;

import java.util.Date;

public final class CacheStatisticsRollupSnapshotDataImpl implements CacheStatisticsRollupSnapshotData {
  private final Date _sliceTimestamp;
  private final Long _averageSpaceRetained;
  private final Long _averageNumHits;
  private final Long _averageNumMisses;
  private final Long _averageNumMissesWhenCacheFull;

  public CacheStatisticsRollupSnapshotDataImpl(Date sliceTimestamp, Long averageSpaceRetained, Long averageNumHits,
                                     Long averageNumMisses, Long averageNumMissesWhenCacheFull) {
    _sliceTimestamp = sliceTimestamp;
    _averageSpaceRetained = averageSpaceRetained;
    _averageNumHits = averageNumHits;
    _averageNumMisses = averageNumMisses;
    _averageNumMissesWhenCacheFull = averageNumMissesWhenCacheFull;
  }

  public Date getSliceTimestamp() {
    return _sliceTimestamp;
  }

  public Long getAverageSpaceRetained() {
    return _averageSpaceRetained;
  }

  public Long getAverageNumHits() {
    return _averageNumHits;
  }

  public Long getAverageNumMisses() {
    return _averageNumMisses;
  }

  public Long getAverageNumMissesWhenCacheFull() {
    return _averageNumMissesWhenCacheFull;
  }

  public String getCSVLine() {
    // Average space is unboxed and divided by 1024 as a long before delegation, so a null value
    // there throws NullPointerException; example: 5000 becomes 4.
    return CacheStatisticsRollupSnapshotImpl.getCSVLineInternal(getSliceTimestamp(), getAverageSpaceRetained()/1024l, getAverageNumHits(), getAverageNumMisses(),
        getAverageNumMissesWhenCacheFull());
  }
}
