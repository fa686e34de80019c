package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DBConsistCheckQueryExec;

/**
 * Internal view of the DBConsistCheckQueryExec entity, reached through DBConsistCheckQueryExecInternalAccess.
 */
public interface DBConsistCheckQueryExecInternal extends BeanInternal, DBConsistCheckQueryExec {
}
