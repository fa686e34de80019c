package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.NullableColumnDataDist;

/**
 * Internal view of the NullableColumnDataDist entity, reached through NullableColumnDataDistInternalAccess.
 */
public interface NullableColumnDataDistInternal extends BeanInternal, NullableColumnDataDist {
}
