/*
 * Internal contract for a statistics update run that records the description, timing, incremental
 * flag and threshold percent, the SQL used and per-table TableUpdateStats. It also declares
 * setters for five schema version numbers that have no getters here.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DatabaseUpdateStats entity, reached through DatabaseUpdateStatsInternalAccess.
 */
public interface DatabaseUpdateStatsInternal extends BeanInternal, Editable {
  String getDescription();
  java.util.Date getEndTime();
  java.util.Date getStartTime();
  TableUpdateStats[] getTableUpdateStats();
  Integer getincrementalThresholdPercent();
  String getupdateStatisticsSQL();
  /**
   * isIncremental returns Boolean but setIncremental takes a primitive boolean, so null can be
   * read but not written. The threshold percent has the same Integer versus int split.
   */
  Boolean isIncremental();
  void setDescription(String value);
  void setEndTime(java.util.Date value);
  void setIncremental(boolean value);
  void setStartTime(java.util.Date value);
  void setincrementalThresholdPercent(int value);
  void setupdateStatisticsSQL(String value);
  void setExtensionsSchemaVersion(Integer value);
  void setMajorSchemaVersion(Integer value);
  void setMinorSchemaVersion(Integer value);
  void setPlatformMajorSchemaVersion(Integer value);
  void setPlatformMinorSchemaVersion(Integer value);
}
