package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GenericGroupCountDataDist;

/**
 * Internal view of the GenericGroupCountDataDist entity, reached through GenericGroupCountDataDistInternalAccess.
 */
public interface GenericGroupCountDataDistInternal extends BeanInternal, GenericGroupCountDataDist {
}
