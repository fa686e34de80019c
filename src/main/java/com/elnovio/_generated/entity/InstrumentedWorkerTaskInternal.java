/*
 * Declares the internal view of a worker task's run record: start and end times, elapsed work,
 * processed, skipped and failed item counters, exception counts and a long link to an executor. It
 * sits on top of the task's public and internal method interfaces. Most properties come as
 * getter-setter pairs, but a few differ in type or exist on one side only.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the InstrumentedWorkerTask entity, reached through InstrumentedWorkerTaskInternalAccess.
 */
public interface InstrumentedWorkerTaskInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods, com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods {
  /**
   * Boxed counters such as this may return null, and unboxing a null into an int throws
   * NullPointerException.
   */
  Integer getCdcs();
  int getConsecutiveExceptions();
  String getCustomInstrumentationData();
  java.util.Date getEndTime();
  Integer getExceptions();
  int getInstanceNumber();
  /**
   * A primitive long id rather than an entity reference, so it can never be null.
   */
  long getInstrumentedWorkExecutorID();
  Integer getOrphansAdopted();
  Long getProcessHistoryID();
  java.util.Date getStartTime();
  long getWorkElapsed();
  Integer getWorkitemsCheckedOut();
  Integer getWorkitemsFailed();
  /**
   * Read as a primitive int, yet setWorkitemsProcessed below accepts an Integer.
   */
  int getWorkitemsProcessed();
  Integer getWorkitemsProcessedAfterCdc();
  Integer getWorkitemsProcessedAfterError();
  int getWorkitemsSkipped();
  boolean isRanToCompletion();
  void setConsecutiveExceptions(int value);
  void setEndTime(java.util.Date value);
  void setInstanceNumber(int value);
  void setInstrumentedWorkExecutorID(long value);
  /**
   * Write-only in this view, because no matching getter is declared.
   */
  void setManagementElapsed(long value);
  void setOrphansAdopted(Integer value);
  void setProcessHistoryID(Long value);
  void setRanToCompletion(boolean value);
  void setStartTime(java.util.Date value);
  void setWorkElapsed(long value);
  void setWorkitemsCheckedOut(Integer value);
  void setWorkitemsFailed(Integer value);
  void setWorkitemsProcessed(Integer value);
  void setWorkitemsSkipped(int value);
  void setCdcs(Integer value);
  void setCustomInstrumentationData(String value);
  void setExceptions(Integer value);
  void setWorkitemsProcessedAfterCdc(Integer value);
  void setWorkitemsProcessedAfterError(Integer value);
}
