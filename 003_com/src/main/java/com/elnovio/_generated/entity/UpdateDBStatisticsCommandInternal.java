package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UpdateDBStatisticsCommand;

/**
 * Internal view of the UpdateDBStatisticsCommand entity, reached through UpdateDBStatisticsCommandInternalAccess.
 */
public interface UpdateDBStatisticsCommandInternal extends BeanInternal, UpdateDBStatisticsCommand {
}
