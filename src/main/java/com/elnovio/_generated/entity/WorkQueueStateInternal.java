/*
 * Adds to BeanInternal and Editable get and set access to a queue's BatchProcessType identifier
 * and its active flag.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the WorkQueueState entity, reached through WorkQueueStateInternalAccess.
 */
public interface WorkQueueStateInternal extends BeanInternal, Editable {
  typekey.BatchProcessType getWorkQueueID();
  /**
   * Boxed Boolean, so a caller that unboxes it in a condition must handle null.
   */
  Boolean isActive();
  void setActive(Boolean value);
  void setWorkQueueID(typekey.BatchProcessType value);
}
