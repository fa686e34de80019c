package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.BusinessWeekZone;

/**
 * Internal view of the BusinessWeekZone entity, reached through BusinessWeekZoneInternalAccess.
 */
public interface BusinessWeekZoneInternal extends BeanInternal, BusinessWeekZone, com.elnovio.pl.domain.calendar.impl.BusinessWeekZoneInternalMethods {
}
