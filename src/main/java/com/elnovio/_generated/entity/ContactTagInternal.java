package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactTag;

/**
 * Internal view of the ContactTag entity, reached through ContactTagInternalAccess.
 */
public interface ContactTagInternal extends BeanInternal, ContactTag {
}
