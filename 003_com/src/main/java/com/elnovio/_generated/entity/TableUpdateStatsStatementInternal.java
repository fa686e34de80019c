package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.TableUpdateStatsStatement;

/**
 * Internal view of the TableUpdateStatsStatement entity, reached through TableUpdateStatsStatementInternalAccess.
 */
public interface TableUpdateStatsStatementInternal extends BeanInternal, TableUpdateStatsStatement {
}
