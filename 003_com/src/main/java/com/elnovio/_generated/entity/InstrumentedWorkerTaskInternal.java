package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.InstrumentedWorkerTask;

/**
 * Internal view of the InstrumentedWorkerTask entity, reached through InstrumentedWorkerTaskInternalAccess.
 */
public interface InstrumentedWorkerTaskInternal extends BeanInternal, InstrumentedWorkerTask, com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods {
}
