package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactUpdateResult;

/**
 * Internal view of the ContactUpdateResult entity, reached through ContactUpdateResultInternalAccess.
 */
public interface ContactUpdateResultInternal extends BeanInternal, ContactUpdateResult {
}
