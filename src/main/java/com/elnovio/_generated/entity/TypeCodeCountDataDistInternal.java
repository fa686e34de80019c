package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.TypeCodeCountDataDist;

/**
 * Internal view of the TypeCodeCountDataDist entity, reached through TypeCodeCountDataDistInternalAccess.
 */
public interface TypeCodeCountDataDistInternal extends BeanInternal, TypeCodeCountDataDist {
}
