package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.EventAware;

/**
 * Internal view of the EventAware entity, reached through EventAwareInternalAccess.
 */
public interface EventAwareInternal extends BeanInternal, EventAware, com.elnovio.pl.domain.messaging.impl.EventAwareInternalMethods {
}
