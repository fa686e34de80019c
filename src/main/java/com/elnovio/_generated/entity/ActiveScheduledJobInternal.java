/*
 * Declares the internal accessors of ActiveScheduledJob: the start time, the batch process type
 * and the server id, each with a setter.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ActiveScheduledJob entity, reached through ActiveScheduledJobInternalAccess.
 */
public interface ActiveScheduledJobInternal extends BeanInternal, Editable {
  /**
   * Returns a long rather than a Date, unlike the date fields of Activity.
   */
  long getJobStarted();
  typekey.BatchProcessType getProcessType();
  String getServerId();
  void setJobStarted(long value);
  void setServerId(String value);
  void setProcessType(typekey.BatchProcessType value);
}
