package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.CommonContact;

/**
 * Internal view of the CommonContact entity, reached through CommonContactInternalAccess.
 */
public interface CommonContactInternal extends BeanInternal, CommonContact, com.elnovio.pl.domain.contact.impl.CommonContactInternalMethods, com.elnovio.pl.domain.contact.impl.CommonContactImplCallback {
}
