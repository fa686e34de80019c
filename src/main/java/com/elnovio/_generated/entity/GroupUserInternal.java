package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GroupUser;

/**
 * Internal view of the GroupUser entity, reached through GroupUserInternalAccess.
 */
public interface GroupUserInternal extends BeanInternal, GroupUser {
}
