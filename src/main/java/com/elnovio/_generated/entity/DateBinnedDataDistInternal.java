package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DateBinnedDataDist;

/**
 * Internal view of the DateBinnedDataDist entity, reached through DateBinnedDataDistInternalAccess.
 */
public interface DateBinnedDataDistInternal extends BeanInternal, DateBinnedDataDist {
}
