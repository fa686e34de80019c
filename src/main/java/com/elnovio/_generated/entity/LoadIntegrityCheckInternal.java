/*
 * Declares the internal view of a loader integrity check: its type, order, thread name, timing and
 * the operation and command it belongs to. Description and query can be read here but have no
 * setters.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadIntegrityCheck entity, reached through LoadIntegrityCheckInternalAccess.
 */
public interface LoadIntegrityCheckInternal extends BeanInternal, OrdereddLoaderObject, TimedLoaderObject, com.elnovio.pl.domain.staging.LoadIntegrityCheckPublicMethods {
  String getDescription();
  java.util.Date getEndTime();
  /**
   * An Integer on read and an int on write.
   */
  Integer getExecutionOrder();
  /**
   * Typed with LoadErrorType, the same type key that LoadErrorInternal uses.
   */
  typekey.LoadErrorType getLoadIntegrityCheckType();
  LoadOperation getLoadOperation();
  String getQuery();
  java.util.Date getStartTime();
  String getThreadName();
  void setExecutionOrder(int value);
  void setLoadIntegrityCheckType(typekey.LoadErrorType value);
  void setLoadOperation(LoadOperation value);
  void setThreadName(String value);
  void setLoadCommand(LoadCommand value);
  void setEndTime(java.util.Date value);
  void setStartTime(java.util.Date value);
}
