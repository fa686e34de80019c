package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.MessageHistory;

/**
 * Internal view of the MessageHistory entity, reached through MessageHistoryInternalAccess.
 */
public interface MessageHistoryInternal extends BeanInternal, MessageHistory {
}
