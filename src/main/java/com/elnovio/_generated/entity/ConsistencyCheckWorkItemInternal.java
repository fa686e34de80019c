/*
 * Treats a consistency-check work item as both a WorkItem and a WorkItemSetItem, exposing its
 * check type, run ID, fingerprint, table name and done flag for reading and writing.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ConsistencyCheckWorkItem entity, reached through ConsistencyCheckWorkItemInternalAccess.
 */
public interface ConsistencyCheckWorkItemInternal extends BeanInternal, WorkItem, WorkItemSetItem {
  typekey.ConsistencyCheckType getCheckType();
  /**
   * Primitive long, so never null.
   */
  long getDBConsistCheckRunID();
  String getFingerprint();
  String getTableName();
  void setCheckType(typekey.ConsistencyCheckType value);
  void setDBConsistCheckRunID(long value);
  void setFingerprint(String value);
  void setTableName(String value);
  /**
   * Boxed Boolean, so it may return null; test it with Boolean.TRUE.equals rather than unboxing.
   */
  Boolean isWorkDone();
  void setWorkDone(Boolean value);
}
