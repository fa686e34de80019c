package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Zone;

/**
 * Internal view of the Zone entity, reached through ZoneInternalAccess.
 */
public interface ZoneInternal extends BeanInternal, Zone, com.elnovio.pl.domain.geodata.zone.impl.ZoneInternalMethods {
}
