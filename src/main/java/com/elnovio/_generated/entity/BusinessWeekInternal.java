package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.BusinessWeek;

/**
 * Internal view of the BusinessWeek entity, reached through BusinessWeekInternalAccess.
 */
public interface BusinessWeekInternal extends BeanInternal, BusinessWeek, com.elnovio.pl.domain.calendar.impl.BusinessWeekInternalMethods {
}
