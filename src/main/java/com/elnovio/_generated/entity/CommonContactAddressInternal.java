package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.CommonContactAddress;

/**
 * Internal view of the CommonContactAddress entity, reached through CommonContactAddressInternalAccess.
 */
public interface CommonContactAddressInternal extends BeanInternal, CommonContactAddress, com.elnovio.pl.domain.contact.impl.CommonContactAddressImplCallback {
}
