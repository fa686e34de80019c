package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LeaseHistory;

/**
 * Internal view of the LeaseHistory entity, reached through LeaseHistoryInternalAccess.
 */
public interface LeaseHistoryInternal extends BeanInternal, LeaseHistory {
}
