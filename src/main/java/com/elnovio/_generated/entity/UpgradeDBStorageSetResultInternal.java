package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UpgradeDBStorageSetResult;

/**
 * Internal view of the UpgradeDBStorageSetResult entity, reached through UpgradeDBStorageSetResultInternalAccess.
 */
public interface UpgradeDBStorageSetResultInternal extends BeanInternal, UpgradeDBStorageSetResult {
}
