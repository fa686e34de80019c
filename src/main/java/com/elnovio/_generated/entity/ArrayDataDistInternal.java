package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ArrayDataDist;

/**
 * Internal view of the ArrayDataDist entity, reached through ArrayDataDistInternalAccess.
 */
public interface ArrayDataDistInternal extends BeanInternal, ArrayDataDist, com.elnovio.pl.domain.database.impl.ArrayDataDistInternalMethods {
}
