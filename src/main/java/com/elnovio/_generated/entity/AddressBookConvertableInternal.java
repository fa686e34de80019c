package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.AddressBookConvertable;

/**
 * Internal view of the AddressBookConvertable entity, reached through AddressBookConvertableInternalAccess.
 */
public interface AddressBookConvertableInternal extends BeanInternal, AddressBookConvertable, com.elnovio.pl.domain.contact.impl.AddressBookConvertableInternalMethods, com.elnovio.pl.domain.contact.impl.AddressBookConvertableImplCallback {
}
