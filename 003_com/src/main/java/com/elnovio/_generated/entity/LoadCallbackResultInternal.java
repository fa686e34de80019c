package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadCallbackResult;

/**
 * Internal view of the LoadCallbackResult entity, reached through LoadCallbackResultInternalAccess.
 */
public interface LoadCallbackResultInternal extends BeanInternal, LoadCallbackResult {
}
