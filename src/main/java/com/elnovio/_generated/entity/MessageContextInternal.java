package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.MessageContext;

/**
 * Internal view of the MessageContext entity, reached through MessageContextInternalAccess.
 */
public interface MessageContextInternal extends BeanInternal, MessageContext, com.elnovio.pl.domain.messaging.impl.MessageContextInternalMethods {
}
