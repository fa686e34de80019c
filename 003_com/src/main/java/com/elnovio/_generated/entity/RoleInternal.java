package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Role;

/**
 * Internal view of the Role entity, reached through RoleInternalAccess.
 */
public interface RoleInternal extends BeanInternal, Role, com.elnovio.pl.domain.security.impl.RoleInternalMethods {
}
