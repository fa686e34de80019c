package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactRelationshipSpec;

/**
 * Internal view of the ContactRelationshipSpec entity, reached through ContactRelationshipSpecInternalAccess.
 */
public interface ContactRelationshipSpecInternal extends BeanInternal, ContactRelationshipSpec, com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods {
}
