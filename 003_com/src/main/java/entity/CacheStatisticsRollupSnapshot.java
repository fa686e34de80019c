package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The CacheStatisticsRollupSnapshot entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface CacheStatisticsRollupSnapshot extends Editable, com.elnovio.pl.domain.cache2.CacheStatisticsRollupSnapshotPublicMethods {
  EntityTypeReference<CacheStatisticsRollupSnapshot> TYPE = new EntityIntrinsicTypeReference<CacheStatisticsRollupSnapshot>("entity.CacheStatisticsRollupSnapshot");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerId");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SLICETIMESTAMP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SliceTimestamp");

  void setAverageNumHits(long value);

  void setAverageNumMisses(long value);

  void setAverageNumMissesWhenCacheFull(long value);

  void setAverageSpaceRetained(long value);

  void setServerId(String value);

  void setSliceTimestamp(java.util.Date value);
}
