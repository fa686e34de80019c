package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Address;

/**
 * Internal view of the Address entity, reached through AddressInternalAccess.
 */
public interface AddressInternal extends BeanInternal, Address, com.elnovio.pl.domain.contact.impl.AddressInternalMethods {
}
