package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Group;

/**
 * Internal view of the Group entity, reached through GroupInternalAccess.
 */
public interface GroupInternal extends BeanInternal, Group, com.elnovio.pl.domain.community.impl.GroupInternalMethods {
}
