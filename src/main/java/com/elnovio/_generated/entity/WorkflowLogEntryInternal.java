package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.WorkflowLogEntry;

/**
 * Internal view of the WorkflowLogEntry entity, reached through WorkflowLogEntryInternalAccess.
 */
public interface WorkflowLogEntryInternal extends BeanInternal, WorkflowLogEntry {
}
