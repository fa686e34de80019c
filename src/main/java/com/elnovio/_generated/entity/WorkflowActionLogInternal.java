/*
 * Extends WorkflowLogEntry with internal accessors for an action log entry: action, argument, step
 * id and workflow. It also adds setters for sort order, display key and log date.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the WorkflowActionLog entity, reached through WorkflowActionLogInternalAccess.
 */
public interface WorkflowActionLogInternal extends BeanInternal, WorkflowLogEntry {
  typekey.WorkflowActionType getAction();
  Integer getArgument();
  String getStepId();
  Workflow getWorkflow();
  /**
   * Sort order is a boxed Integer, so it may be set to null.
   */
  void setSortOrder(Integer value);
  void setAction(typekey.WorkflowActionType value);
  void setArgument(Integer value);
  void setDisplayKey(String value);
  void setLogDate(java.util.Date value);
  void setStepId(String value);
}
