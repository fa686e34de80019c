package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.TableUpdateStats;

/**
 * Internal view of the TableUpdateStats entity, reached through TableUpdateStatsInternalAccess.
 */
public interface TableUpdateStatsInternal extends BeanInternal, TableUpdateStats {
}
