package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.OrganizationZoneAdmin;

/**
 * Internal view of the OrganizationZoneAdmin entity, reached through OrganizationZoneAdminInternalAccess.
 */
public interface OrganizationZoneAdminInternal extends BeanInternal, OrganizationZoneAdmin {
}
