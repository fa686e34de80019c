package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Contact;

/**
 * Internal view of the Contact entity, reached through ContactInternalAccess.
 */
public interface ContactInternal extends BeanInternal, Contact, com.elnovio.pl.domain.contact.impl.ContactInternalMethods, com.elnovio.pl.domain.contact.impl.AddressBookConvertableInternalMethods, com.elnovio.pl.domain.contact.impl.CommonContactInternalMethods {
}
