/*
 * Internal contract for a consistency-check run that records its description, start and end times,
 * duration, thread count and five schema version numbers. It declares a setter for each of these
 * and one for the total check count.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DBConsistCheckRun entity, reached through DBConsistCheckRunInternalAccess.
 */
public interface DBConsistCheckRunInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods {
  String getDescription();
  java.math.BigDecimal getDuration();
  java.util.Date getEndTime();
  Integer getExtensionsSchemaVersion();
  Integer getMajorSchemaVersion();
  Integer getMinorSchemaVersion();
  /**
   * The thread count is read as a nullable Integer, but setNumberOfThreads and setTotalNumChecks
   * take a primitive int, so these values cannot be cleared to null through this interface.
   */
  Integer getNumberOfThreads();
  Integer getPlatformMajorSchemaVersion();
  Integer getPlatformMinorSchemaVersion();
  java.util.Date getStartTime();
  void setDescription(String value);
  void setDuration(java.math.BigDecimal value);
  void setEndTime(java.util.Date value);
  void setNumberOfThreads(int value);
  void setStartTime(java.util.Date value);
  void setTotalNumChecks(int value);
  /**
   * Unlike the count setters above, the schema version setters take Integer, so they accept null.
   */
  void setExtensionsSchemaVersion(Integer value);
  void setMajorSchemaVersion(Integer value);
  void setMinorSchemaVersion(Integer value);
  void setPlatformMajorSchemaVersion(Integer value);
  void setPlatformMinorSchemaVersion(Integer value);
}
