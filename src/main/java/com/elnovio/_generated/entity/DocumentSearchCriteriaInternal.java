package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DocumentSearchCriteria;

/**
 * Internal view of the DocumentSearchCriteria entity, reached through DocumentSearchCriteriaInternalAccess.
 */
public interface DocumentSearchCriteriaInternal extends BeanInternal, DocumentSearchCriteria, com.elnovio.pl.domain.document.impl.DocumentSearchCriteriaInternalMethods {
}
