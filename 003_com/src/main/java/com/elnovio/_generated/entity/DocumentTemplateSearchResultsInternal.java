package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DocumentTemplateSearchResults;

/**
 * Internal view of the DocumentTemplateSearchResults entity, reached through DocumentTemplateSearchResultsInternalAccess.
 */
public interface DocumentTemplateSearchResultsInternal extends BeanInternal, DocumentTemplateSearchResults, com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsInternalMethods {
}
