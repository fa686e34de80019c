package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GroupRegion;

/**
 * Internal view of the GroupRegion entity, reached through GroupRegionInternalAccess.
 */
public interface GroupRegionInternal extends BeanInternal, GroupRegion {
}
