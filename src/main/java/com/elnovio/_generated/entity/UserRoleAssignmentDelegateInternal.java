package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UserRoleAssignmentDelegate;

/**
 * Internal view of the UserRoleAssignmentDelegate entity, reached through UserRoleAssignmentDelegateInternalAccess.
 */
public interface UserRoleAssignmentDelegateInternal extends BeanInternal, UserRoleAssignmentDelegate, com.elnovio.pl.domain.assignment.impl.UserRoleAssignmentDelegateInternalMethods {
  entity.KeyableBean asKeyableBean();
}
