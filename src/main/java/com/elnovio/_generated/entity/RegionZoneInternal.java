package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.RegionZone;

/**
 * Internal view of the RegionZone entity, reached through RegionZoneInternalAccess.
 */
public interface RegionZoneInternal extends BeanInternal, RegionZone, com.elnovio.pl.domain.assignment.impl.RegionZoneInternalMethods {
}
