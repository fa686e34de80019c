package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.BeanVersionDataDist;

/**
 * Internal view of the BeanVersionDataDist entity, reached through BeanVersionDataDistInternalAccess.
 */
public interface BeanVersionDataDistInternal extends BeanInternal, BeanVersionDataDist {
}
