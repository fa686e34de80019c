package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ClobColDataDist;

/**
 * Internal view of the ClobColDataDist entity, reached through ClobColDataDistInternalAccess.
 */
public interface ClobColDataDistInternal extends BeanInternal, ClobColDataDist {
}
