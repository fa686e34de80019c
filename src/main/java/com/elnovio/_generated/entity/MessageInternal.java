package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Message;

/**
 * Internal view of the Message entity, reached through MessageInternalAccess.
 */
public interface MessageInternal extends BeanInternal, Message, com.elnovio.pl.domain.messaging.impl.MessageInternalMethods {
}
