package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UpdateBatch;

/**
 * Internal view of the UpdateBatch entity, reached through UpdateBatchInternalAccess.
 */
public interface UpdateBatchInternal extends BeanInternal, UpdateBatch, com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods {
}
