package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UpgradeDatamodelInfo;

/**
 * Internal view of the UpgradeDatamodelInfo entity, reached through UpgradeDatamodelInfoInternalAccess.
 */
public interface UpgradeDatamodelInfoInternal extends BeanInternal, UpgradeDatamodelInfo {
}
