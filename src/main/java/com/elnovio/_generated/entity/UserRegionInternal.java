package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UserRegion;

/**
 * Internal view of the UserRegion entity, reached through UserRegionInternalAccess.
 */
public interface UserRegionInternal extends BeanInternal, UserRegion {
}
