package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.HolidayZone;

/**
 * Internal view of the HolidayZone entity, reached through HolidayZoneInternalAccess.
 */
public interface HolidayZoneInternal extends BeanInternal, HolidayZone, com.elnovio.pl.domain.calendar.impl.HolidayZoneInternalMethods {
}
