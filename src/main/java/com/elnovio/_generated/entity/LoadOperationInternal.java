/*
 * Declares the internal view of one load operation on a table: its timing, row and error counts
 * and its lowest and highest ids. It also gives read-only arrays of the operation's callbacks,
 * insert-selects, integrity checks and statistics selects.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadOperation entity, reached through LoadOperationInternalAccess.
 */
public interface LoadOperationInternal extends BeanInternal, TimedLoaderObject {
  Long getAffectedRowCount();
  LoadCallback[] getCallbacks();
  java.util.Date getEndTime();
  Integer getErrorCount();
  Integer getExecutionOrder();
  /**
   * HighestID and LowestID are read as Integer but set through int.
   */
  Integer getHighestID();
  LoadInsertSelect[] getInsertSelects();
  LoadIntegrityCheck[] getIntegrityChecks();
  Integer getLowestID();
  java.util.Date getStartTime();
  String getTableName();
  LoadUpdateStatisticsSelect[] getUpdateStatisticsSelects();
  void setAffectedRowCount(long value);
  void setEndTime(java.util.Date value);
  void setErrorCount(int value);
  void setExecutionOrder(int value);
  void setHighestID(int value);
  /**
   * The step link is write-only in this view.
   */
  void setLoadStep(LoadStep value);
  void setLowestID(int value);
  void setStartTime(java.util.Date value);
  void setTableName(String value);
}
