package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.HolidayTag;

/**
 * Internal view of the HolidayTag entity, reached through HolidayTagInternalAccess.
 */
public interface HolidayTagInternal extends BeanInternal, HolidayTag {
}
