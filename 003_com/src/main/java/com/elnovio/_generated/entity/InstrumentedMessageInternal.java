package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.InstrumentedMessage;

/**
 * Internal view of the InstrumentedMessage entity, reached through InstrumentedMessageInternalAccess.
 */
public interface InstrumentedMessageInternal extends BeanInternal, InstrumentedMessage {
}
