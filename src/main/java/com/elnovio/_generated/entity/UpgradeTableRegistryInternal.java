package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UpgradeTableRegistry;

/**
 * Internal view of the UpgradeTableRegistry entity, reached through UpgradeTableRegistryInternalAccess.
 */
public interface UpgradeTableRegistryInternal extends BeanInternal, UpgradeTableRegistry {
}
