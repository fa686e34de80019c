package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.WorkflowWorkItem;

/**
 * Internal view of the WorkflowWorkItem entity, reached through WorkflowWorkItemInternalAccess.
 */
public interface WorkflowWorkItemInternal extends BeanInternal, WorkflowWorkItem {
}
