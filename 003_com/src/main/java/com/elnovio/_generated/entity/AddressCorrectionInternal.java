package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.AddressCorrection;

/**
 * Internal view of the AddressCorrection entity, reached through AddressCorrectionInternalAccess.
 */
public interface AddressCorrectionInternal extends BeanInternal, AddressCorrection, com.elnovio.pl.domain.contact.impl.AddressCorrectionInternalMethods {
}
