package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.History;

/**
 * Internal view of the History entity, reached through HistoryInternalAccess.
 */
public interface HistoryInternal extends BeanInternal, History {
}
