package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GroupTypeCriteria;

/**
 * Internal view of the GroupTypeCriteria entity, reached through GroupTypeCriteriaInternalAccess.
 */
public interface GroupTypeCriteriaInternal extends BeanInternal, GroupTypeCriteria {
}
