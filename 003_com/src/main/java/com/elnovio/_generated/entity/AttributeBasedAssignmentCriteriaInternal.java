package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.AttributeBasedAssignmentCriteria;

/**
 * Internal view of the AttributeBasedAssignmentCriteria entity, reached through AttributeBasedAssignmentCriteriaInternalAccess.
 */
public interface AttributeBasedAssignmentCriteriaInternal extends BeanInternal, AttributeBasedAssignmentCriteria {
}
