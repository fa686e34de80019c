package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactContact;

/**
 * Internal view of the ContactContact entity, reached through ContactContactInternalAccess.
 */
public interface ContactContactInternal extends BeanInternal, ContactContact {
}
