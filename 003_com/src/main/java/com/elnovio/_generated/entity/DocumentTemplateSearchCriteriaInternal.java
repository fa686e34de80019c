package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DocumentTemplateSearchCriteria;

/**
 * Internal view of the DocumentTemplateSearchCriteria entity, reached through DocumentTemplateSearchCriteriaInternalAccess.
 */
public interface DocumentTemplateSearchCriteriaInternal extends BeanInternal, DocumentTemplateSearchCriteria, com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaInternalMethods {
}
