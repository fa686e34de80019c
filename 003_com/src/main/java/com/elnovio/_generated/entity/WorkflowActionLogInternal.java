package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.WorkflowActionLog;

/**
 * Internal view of the WorkflowActionLog entity, reached through WorkflowActionLogInternalAccess.
 */
public interface WorkflowActionLogInternal extends BeanInternal, WorkflowActionLog {
}
