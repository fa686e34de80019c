/*
 * Declares the properties that the internal view of an InstrumentedWorkExecutor reads and writes:
 * app server name, start, end and stop-initiated times, a maximum worker count and a
 * BatchProcessType work queue key. Every getter here has a setter of the same type.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the InstrumentedWorkExecutor entity, reached through InstrumentedWorkExecutorInternalAccess.
 */
public interface InstrumentedWorkExecutorInternal extends BeanInternal, KeyableBean {
  String getAppServerName();
  java.util.Date getEndTime();
  /**
   * Primitive int, so the worker cap always reads as a number and never as null.
   */
  int getMaxNumberOfWorkers();
  java.util.Date getStartTime();
  java.util.Date getStopInitiated();
  typekey.BatchProcessType getWorkQueueID();
  void setAppServerName(String value);
  void setEndTime(java.util.Date value);
  void setMaxNumberOfWorkers(int value);
  void setStartTime(java.util.Date value);
  void setStopInitiated(java.util.Date value);
  void setWorkQueueID(typekey.BatchProcessType value);
}
