package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UpgradeDBStorageSet;

/**
 * Internal view of the UpgradeDBStorageSet entity, reached through UpgradeDBStorageSetInternalAccess.
 */
public interface UpgradeDBStorageSetInternal extends BeanInternal, UpgradeDBStorageSet {
}
