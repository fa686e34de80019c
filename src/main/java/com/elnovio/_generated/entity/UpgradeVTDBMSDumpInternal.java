package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UpgradeVTDBMSDump;

/**
 * Internal view of the UpgradeVTDBMSDump entity, reached through UpgradeVTDBMSDumpInternalAccess.
 */
public interface UpgradeVTDBMSDumpInternal extends BeanInternal, UpgradeVTDBMSDump {
}
