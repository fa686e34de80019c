package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DocumentSearchResult;

/**
 * Internal view of the DocumentSearchResult entity, reached through DocumentSearchResultInternalAccess.
 */
public interface DocumentSearchResultInternal extends BeanInternal, DocumentSearchResult, com.elnovio.pl.domain.document.impl.DocumentSearchResultInternalMethods {
}
