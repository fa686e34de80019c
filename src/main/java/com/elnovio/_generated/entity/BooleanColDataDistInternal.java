package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.BooleanColDataDist;

/**
 * Internal view of the BooleanColDataDist entity, reached through BooleanColDataDistInternalAccess.
 */
public interface BooleanColDataDistInternal extends BeanInternal, BooleanColDataDist {
}
