/*
 * Internal contract for one executed consistency-check query. It records the query text, table,
 * timing, row count, fingerprint and failure message, and declares setters for most of these and
 * for the DBConsistCheckRun link, either by object or by key.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DBConsistCheckQueryExec entity, reached through DBConsistCheckQueryExecInternalAccess.
 */
public interface DBConsistCheckQueryExecInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods {
  typekey.ConsistencyCheckType getConsistencyCheckType();
  String getDescription();
  java.math.BigDecimal getDuration();
  java.util.Date getEndTime();
  String getFingerprint();
  /**
   * The getter returns a boxed Integer but setNumRows takes a primitive int, so null can be read
   * back but cannot be written through this interface.
   */
  Integer getNumRows();
  String getQueryText();
  String getQueryToIdentifyRows();
  String getSQLFailureMsg();
  java.util.Date getStartTime();
  String getTableName();
  /**
   * The parameter is Object while the getter returns a ConsistencyCheckType typekey, so the
   * compiler does not check the argument type.
   */
  void setConsistencyCheckType(Object value);
  void setDBConsistCheckRun(DBConsistCheckRun value);
  void setDuration(java.math.BigDecimal value);
  void setEndTime(java.util.Date value);
  void setFingerprint(String value);
  void setNumRows(int value);
  void setStartTime(java.util.Date value);
  void setTableName(Object value);
  void setDBConsistCheckRunID(gw.pl.persistence.core.Key value);
}
