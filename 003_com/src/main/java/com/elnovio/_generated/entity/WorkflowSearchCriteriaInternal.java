package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.WorkflowSearchCriteria;

/**
 * Internal view of the WorkflowSearchCriteria entity, reached through WorkflowSearchCriteriaInternalAccess.
 */
public interface WorkflowSearchCriteriaInternal extends BeanInternal, WorkflowSearchCriteria, com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaInternalMethods {
}
