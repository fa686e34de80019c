package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UserGroupStats;

/**
 * Internal view of the UserGroupStats entity, reached through UserGroupStatsInternalAccess.
 */
public interface UserGroupStatsInternal extends BeanInternal, UserGroupStats {
}
