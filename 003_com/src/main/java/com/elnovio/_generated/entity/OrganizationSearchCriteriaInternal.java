package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.OrganizationSearchCriteria;

/**
 * Internal view of the OrganizationSearchCriteria entity, reached through OrganizationSearchCriteriaInternalAccess.
 */
public interface OrganizationSearchCriteriaInternal extends BeanInternal, OrganizationSearchCriteria, com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaInternalMethods {
}
