package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GroupSearchCriteria;

/**
 * Internal view of the GroupSearchCriteria entity, reached through GroupSearchCriteriaInternalAccess.
 */
public interface GroupSearchCriteriaInternal extends BeanInternal, GroupSearchCriteria, com.elnovio.pl.domain.community.impl.GroupSearchCriteriaInternalMethods {
}
