/*
 * Joins the WorkItem and WorkItemInternal contracts for the phone normalizer work item. It adds an
 * entity type name, a queue type, a link to a process history and a no-argument initialize call.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the PhoneNormalizerWorkItem entity, reached through PhoneNormalizerWorkItemInternalAccess.
 */
public interface PhoneNormalizerWorkItemInternal extends BeanInternal, WorkItem, WorkItemInternal {
  String getEntityTypeName();
  void initialize();
  void setEntityTypeName(String value);
  void setQueueType(typekey.BatchProcessType value);
  void setProcessHistory(ProcessHistory value);
}
