package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactRelationshipSpecRel;

/**
 * Internal view of the ContactRelationshipSpecRel entity, reached through ContactRelationshipSpecRelInternalAccess.
 */
public interface ContactRelationshipSpecRelInternal extends BeanInternal, ContactRelationshipSpecRel {
}
