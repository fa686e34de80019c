package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.TransactionId;

/**
 * Internal view of the TransactionId entity, reached through TransactionIdInternalAccess.
 */
public interface TransactionIdInternal extends BeanInternal, TransactionId {
}
