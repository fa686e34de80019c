package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.TypeKeyDataDist;

/**
 * Internal view of the TypeKeyDataDist entity, reached through TypeKeyDataDistInternalAccess.
 */
public interface TypeKeyDataDistInternal extends BeanInternal, TypeKeyDataDist {
}
