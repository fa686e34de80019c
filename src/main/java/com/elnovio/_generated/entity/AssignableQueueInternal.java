package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.AssignableQueue;

/**
 * Internal view of the AssignableQueue entity, reached through AssignableQueueInternalAccess.
 */
public interface AssignableQueueInternal extends BeanInternal, AssignableQueue, com.elnovio.pl.domain.assignment.impl.AssignableQueueInternalMethods {
}
