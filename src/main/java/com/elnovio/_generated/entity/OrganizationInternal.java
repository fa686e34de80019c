package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Organization;

/**
 * Internal view of the Organization entity, reached through OrganizationInternalAccess.
 */
public interface OrganizationInternal extends BeanInternal, Organization, com.elnovio.pl.domain.community.impl.OrganizationInternalMethods {
}
