/*
 * Extends BeanInternal, KeyableBean and the public work-item-set methods with operation counts. It
 * also adds setters for start time, state, type and process history.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the WorkItemSet entity, reached through WorkItemSetInternalAccess.
 */
public interface WorkItemSetInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.workitemset.WorkItemSetPublicMethods {
  Integer getNumOpsCompleted();
  Integer getNumTotalOps();
  /**
   * Takes a primitive int while getNumTotalOps returns Integer, so unboxing that getter's result
   * needs a null check.
   */
  void setNumTotalOps(int value);
  void setProcessHistory(long value);
  void setStartTime(java.util.Date value);
  void setState(typekey.WorkItemSetState value);
  void setWorkItemSetType(typekey.BatchProcessType value);
}
