/*
 * Declares the internal view of one insert-select run by the loader: its query, execution order,
 * timing, affected row count and FKEnablingDuration, linked to a LoadOperation and a LoadCommand.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadInsertSelect entity, reached through LoadInsertSelectInternalAccess.
 */
public interface LoadInsertSelectInternal extends BeanInternal, TimedLoaderObject, com.elnovio.pl.domain.staging.LoadInsertSelectPublicMethods {
  /**
   * Read as a Long but written as a primitive long, so check for null before unboxing.
   */
  Long getAffectedRowCount();
  java.util.Date getEndTime();
  Integer getExecutionOrder();
  long getFKEnablingDuration();
  LoadOperation getLoadOperation();
  String getQuery();
  java.util.Date getStartTime();
  void setAffectedRowCount(long value);
  void setEndTime(java.util.Date value);
  void setExecutionOrder(int value);
  void setFKEnablingDuration(long value);
  void setLoadOperation(LoadOperation value);
  void setQuery(String value);
  /**
   * The command link has only a setter.
   */
  void setLoadCommand(LoadCommand value);
  void setStartTime(java.util.Date value);
}
