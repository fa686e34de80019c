package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ExtContactSrchResult;

/**
 * Internal view of the ExtContactSrchResult entity, reached through ExtContactSrchResultInternalAccess.
 */
public interface ExtContactSrchResultInternal extends BeanInternal, ExtContactSrchResult, com.elnovio.pl.domain.contact.impl.ExtContactSrchResultInternalMethods {
}
