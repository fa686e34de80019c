package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DataGenInfoDetail;

/**
 * Internal view of the DataGenInfoDetail entity, reached through DataGenInfoDetailInternalAccess.
 */
public interface DataGenInfoDetailInternal extends BeanInternal, DataGenInfoDetail {
}
