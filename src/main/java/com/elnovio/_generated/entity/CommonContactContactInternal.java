package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.CommonContactContact;

/**
 * Internal view of the CommonContactContact entity, reached through CommonContactContactInternalAccess.
 */
public interface CommonContactContactInternal extends BeanInternal, CommonContactContact, com.elnovio.pl.domain.contact.impl.CommonContactContactInternalMethods, com.elnovio.pl.domain.contact.impl.CommonContactContactImplCallback {
}
