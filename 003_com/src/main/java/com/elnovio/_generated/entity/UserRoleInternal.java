package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UserRole;

/**
 * Internal view of the UserRole entity, reached through UserRoleInternalAccess.
 */
public interface UserRoleInternal extends BeanInternal, UserRole {
}
