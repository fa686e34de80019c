package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DataChange;

/**
 * Internal view of the DataChange entity, reached through DataChangeInternalAccess.
 */
public interface DataChangeInternal extends BeanInternal, DataChange {
}
