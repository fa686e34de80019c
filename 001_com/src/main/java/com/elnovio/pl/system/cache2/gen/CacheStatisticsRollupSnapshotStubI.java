/*
 * Declares the contract for the "entity.CacheStatisticsRollupSnapshot" entity: an accessor pair
 * per property and one static ColumnPropertyInfoCache per column. Every descriptor is built from
 * the shared TYPE reference plus the column name, and implementing classes call .get() on these
 * constants to reach the field. Interface constants are initialized in textual order, so TYPE must
 * stay above the descriptors that take it as an argument.
 */
package com.elnovio.pl.system.cache2.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshot;

import gw.entity.EntityName;

import java.util.Date;

/**
 * The same entity name string appears here and in TYPE, so any rename has to change both.
 */
@EntityName(name = "entity.CacheStatisticsRollupSnapshot")
public interface CacheStatisticsRollupSnapshotStubI extends KeyableBean {
  /**
   * Built first because each *_PROP constant below passes it to its constructor; moving it lower
   * would hand them a null reference.
   */
  public static final EntityIntrinsicTypeReference<CacheStatisticsRollupSnapshot> TYPE = new EntityIntrinsicTypeReference<CacheStatisticsRollupSnapshot>("entity.CacheStatisticsRollupSnapshot");

  public Long getAverageNumHits();
  
  public void setAverageNumHits(Long value);
  /**
   * The column name string must match the property name exactly, e.g. "AverageNumHits", or the
   * descriptor will not resolve to the column behind getAverageNumHits.
   */
  public static final ColumnPropertyInfoCache AVERAGENUMHITS_PROP = new ColumnPropertyInfoCache( TYPE, "AverageNumHits" );

  public Long getAverageNumMisses();
  
  public void setAverageNumMisses(Long value);
  public static final ColumnPropertyInfoCache AVERAGENUMMISSES_PROP = new ColumnPropertyInfoCache( TYPE, "AverageNumMisses" );

  public Long getAverageNumMissesWhenCacheFull();
  
  public void setAverageNumMissesWhenCacheFull(Long value);
  public static final ColumnPropertyInfoCache AVERAGENUMMISSESWHENCACHEFULL_PROP = new ColumnPropertyInfoCache( TYPE, "AverageNumMissesWhenCacheFull" );

  public Long getAverageSpaceRetained();
  
  public void setAverageSpaceRetained(Long value);
  public static final ColumnPropertyInfoCache AVERAGESPACERETAINED_PROP = new ColumnPropertyInfoCache( TYPE, "AverageSpaceRetained" );
  /**
   * Unlike every other descriptor here, ID_PROP has no getter or setter declared in this
   * interface.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  public String getServerId();
  
  public void setServerId(String value);
  public static final ColumnPropertyInfoCache SERVERID_PROP = new ColumnPropertyInfoCache( TYPE, "ServerId" );

  public Date getSliceTimestamp();
  
  public void setSliceTimestamp(Date value);
  public static final ColumnPropertyInfoCache SLICETIMESTAMP_PROP = new ColumnPropertyInfoCache( TYPE, "SliceTimestamp" );

}
