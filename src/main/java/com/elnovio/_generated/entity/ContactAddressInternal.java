package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactAddress;

/**
 * Internal view of the ContactAddress entity, reached through ContactAddressInternalAccess.
 */
public interface ContactAddressInternal extends BeanInternal, ContactAddress {
}
