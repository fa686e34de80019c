package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactSearchResult;

/**
 * Internal view of the ContactSearchResult entity, reached through ContactSearchResultInternalAccess.
 */
public interface ContactSearchResultInternal extends BeanInternal, ContactSearchResult, com.elnovio.pl.domain.contact.impl.ContactSearchResultInternalMethods {
}
