package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GroupAssignmentState;

/**
 * Internal view of the GroupAssignmentState entity, reached through GroupAssignmentStateInternalAccess.
 */
public interface GroupAssignmentStateInternal extends BeanInternal, GroupAssignmentState {
}
