package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DataDistQueryExec;

/**
 * Internal view of the DataDistQueryExec entity, reached through DataDistQueryExecInternalAccess.
 */
public interface DataDistQueryExecInternal extends BeanInternal, DataDistQueryExec {
}
