package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.WorkflowStepStats;

/**
 * Internal view of the WorkflowStepStats entity, reached through WorkflowStepStatsInternalAccess.
 */
public interface WorkflowStepStatsInternal extends BeanInternal, WorkflowStepStats {
}
