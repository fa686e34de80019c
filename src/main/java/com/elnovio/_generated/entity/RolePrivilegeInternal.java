package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.RolePrivilege;

/**
 * Internal view of the RolePrivilege entity, reached through RolePrivilegeInternalAccess.
 */
public interface RolePrivilegeInternal extends BeanInternal, RolePrivilege {
}
