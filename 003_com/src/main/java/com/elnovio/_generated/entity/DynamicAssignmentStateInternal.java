package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DynamicAssignmentState;

/**
 * Internal view of the DynamicAssignmentState entity, reached through DynamicAssignmentStateInternalAccess.
 */
public interface DynamicAssignmentStateInternal extends BeanInternal, DynamicAssignmentState {
}
