package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GroupSearchCriterion;

/**
 * Internal view of the GroupSearchCriterion entity, reached through GroupSearchCriterionInternalAccess.
 */
public interface GroupSearchCriterionInternal extends BeanInternal, GroupSearchCriterion, com.elnovio.pl.domain.custom.impl.GroupSearchCriterionInternalMethods {
}
