package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UpgradeRowCount;

/**
 * Internal view of the UpgradeRowCount entity, reached through UpgradeRowCountInternalAccess.
 */
public interface UpgradeRowCountInternal extends BeanInternal, UpgradeRowCount {
}
