package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UpgradeDBStorageSetColumn;

/**
 * Internal view of the UpgradeDBStorageSetColumn entity, reached through UpgradeDBStorageSetColumnInternalAccess.
 */
public interface UpgradeDBStorageSetColumnInternal extends BeanInternal, UpgradeDBStorageSetColumn {
}
