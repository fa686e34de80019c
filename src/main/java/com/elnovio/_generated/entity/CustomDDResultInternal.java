package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.CustomDDResult;

/**
 * Internal view of the CustomDDResult entity, reached through CustomDDResultInternalAccess.
 */
public interface CustomDDResultInternal extends BeanInternal, CustomDDResult {
}
