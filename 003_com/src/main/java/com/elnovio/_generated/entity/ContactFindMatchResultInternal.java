package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactFindMatchResult;

/**
 * Internal view of the ContactFindMatchResult entity, reached through ContactFindMatchResultInternalAccess.
 */
public interface ContactFindMatchResultInternal extends BeanInternal, ContactFindMatchResult {
}
