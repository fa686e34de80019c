/*
 * Combines the WorkItem and WorkItemInternal views with workflow-specific accessors: checkout
 * owner, retry count, status, the workflow and its key, priority, and an initialize hook.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the WorkflowWorkItem entity, reached through WorkflowWorkItemInternalAccess.
 */
public interface WorkflowWorkItemInternal extends BeanInternal, WorkItem, WorkItemInternal {
  String getCheckedOutBy();
  Integer getNumRetries();
  typekey.WorkItemStatusType getStatus();
  Workflow getWorkflow();
  void initialize();
  void setPriority(Integer value);
  /**
   * No setWorkflow is declared in this interface; the workflow link is set through its key.
   */
  void setWorkflowID(gw.pl.persistence.core.Key value);
  gw.pl.persistence.core.Key getWorkflowID();
}
