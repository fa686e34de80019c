package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.NameCriteria;

/**
 * Internal view of the NameCriteria entity, reached through NameCriteriaInternalAccess.
 */
public interface NameCriteriaInternal extends BeanInternal, NameCriteria, com.elnovio.pl.domain.custom.impl.NameCriteriaInternalMethods {
}
