package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.WorkflowUserLog;

/**
 * Internal view of the WorkflowUserLog entity, reached through WorkflowUserLogInternalAccess.
 */
public interface WorkflowUserLogInternal extends BeanInternal, WorkflowUserLog {
}
