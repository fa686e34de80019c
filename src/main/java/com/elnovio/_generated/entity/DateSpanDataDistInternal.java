package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DateSpanDataDist;

/**
 * Internal view of the DateSpanDataDist entity, reached through DateSpanDataDistInternalAccess.
 */
public interface DateSpanDataDistInternal extends BeanInternal, DateSpanDataDist {
}
