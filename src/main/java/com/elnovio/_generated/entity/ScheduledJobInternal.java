/*
 * Lets internal code read and write a scheduled job's process type, its configured and actual
 * schedule strings, its version and its next time value on an Editable bean.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ScheduledJob entity, reached through ScheduledJobInternalAccess.
 */
public interface ScheduledJobInternal extends BeanInternal, Editable {
  String getActualSchedule();
  String getConfigSchedule();
  /**
   * Returns a Long that can be null, but setNextTime takes a primitive long, so null cannot be
   * written back.
   */
  Long getNextTime();
  typekey.BatchProcessType getProcessType();
  Integer getVersion();
  void setActualSchedule(String value);
  void setConfigSchedule(String value);
  void setNextTime(long value);
  void setProcessType(typekey.BatchProcessType value);
  void setVersion(Integer value);
}
