/*
 * Gives internal code the fields of a process history entry: the batch process type, server ID,
 * creation, start and completion dates, operation and failure counts, failure reason, return value
 * and profiler data. It also covers flags such as scheduled and ran to completion, and some of
 * them, like lease ID and notification sent, can only be written here.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ProcessHistory entity, reached through ProcessHistoryInternalAccess.
 */
public interface ProcessHistoryInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods {
  java.util.Date getCompleteDate();
  java.util.Date getCreationDate();
  Integer getFailedOps();
  String getFailureReason();
  Integer getOpsPerformed();
  typekey.BatchProcessType getProcessType();
  gw.lang.Blob getProfilerData();
  String getReturnValue();
  String getServerId();
  java.util.Date getStartDate();
  /**
   * Returns a Boolean that can be null, while setRanToCompletion takes a primitive, so this flag
   * can be read as null but not set to null through this interface.
   */
  Boolean isRanToCompletion();
  boolean isScheduled();
  void setCompleteDate(java.util.Date value);
  void setCreationDate(java.util.Date value);
  void setDescription(String value);
  void setFailedOps(Integer value);
  void setFailureReason(String value);
  void setInternalFailure(boolean value);
  void setLeaseId(String value);
  void setNotificationSent(boolean value);
  void setOpsPerformed(Integer value);
  void setProcessType(typekey.BatchProcessType value);
  /**
   * Accepts any Object, whereas getProfilerData returns a gw.lang.Blob.
   */
  void setProfilerData(Object value);
  void setRanToCompletion(boolean value);
  void setReturnValue(String value);
  void setScheduled(boolean value);
  void setServerId(String value);
  void setStartDate(java.util.Date value);
}
