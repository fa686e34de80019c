package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GroupUserAssignmentState;

/**
 * Internal view of the GroupUserAssignmentState entity, reached through GroupUserAssignmentStateInternalAccess.
 */
public interface GroupUserAssignmentStateInternal extends BeanInternal, GroupUserAssignmentState, com.elnovio.pl.domain.assignment.impl.GroupUserAssignmentStateInternalMethods {
}
