package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.WorkflowTextLog;

/**
 * Internal view of the WorkflowTextLog entity, reached through WorkflowTextLogInternalAccess.
 */
public interface WorkflowTextLogInternal extends BeanInternal, WorkflowTextLog {
}
