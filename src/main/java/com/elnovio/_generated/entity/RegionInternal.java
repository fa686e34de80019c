package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Region;

/**
 * Internal view of the Region entity, reached through RegionInternalAccess.
 */
public interface RegionInternal extends BeanInternal, Region, com.elnovio.pl.domain.assignment.impl.RegionInternalMethods {
}
