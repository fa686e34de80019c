package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ProcessHistory;

/**
 * Internal view of the ProcessHistory entity, reached through ProcessHistoryInternalAccess.
 */
public interface ProcessHistoryInternal extends BeanInternal, ProcessHistory, com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods {
}
