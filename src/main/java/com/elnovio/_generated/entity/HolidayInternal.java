package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Holiday;

/**
 * Internal view of the Holiday entity, reached through HolidayInternalAccess.
 */
public interface HolidayInternal extends BeanInternal, Holiday, com.elnovio.pl.domain.calendar.impl.HolidayInternalMethods {
}
