package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GenericGroupDataDist;

/**
 * Internal view of the GenericGroupDataDist entity, reached through GenericGroupDataDistInternalAccess.
 */
public interface GenericGroupDataDistInternal extends BeanInternal, GenericGroupDataDist, com.elnovio.pl.domain.database.impl.GenericGroupDataDistInternalMethods {
}
