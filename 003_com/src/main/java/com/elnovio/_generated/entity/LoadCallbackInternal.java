package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadCallback;

/**
 * Internal view of the LoadCallback entity, reached through LoadCallbackInternalAccess.
 */
public interface LoadCallbackInternal extends BeanInternal, LoadCallback {
}
