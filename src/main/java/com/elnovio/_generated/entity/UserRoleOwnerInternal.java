package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UserRoleOwner;

/**
 * Internal view of the UserRoleOwner entity, reached through UserRoleOwnerInternalAccess.
 */
public interface UserRoleOwnerInternal extends BeanInternal, UserRoleOwner, com.elnovio.pl.domain.assignment.impl.UserRoleOwnerInternalMethods {
}
