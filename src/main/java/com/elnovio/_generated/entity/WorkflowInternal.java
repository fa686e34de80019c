package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Workflow;

/**
 * Internal view of the Workflow entity, reached through WorkflowInternalAccess.
 */
public interface WorkflowInternal extends BeanInternal, Workflow, com.elnovio.pl.domain.workflow.impl.WorkflowInternalMethods {
  void addToActivities(entity.Activity value);
  void addToLog(entity.WorkflowLogEntry value);
}
