package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadUpdateStatisticsSelect;

/**
 * Internal view of the LoadUpdateStatisticsSelect entity, reached through LoadUpdateStatisticsSelectInternalAccess.
 */
public interface LoadUpdateStatisticsSelectInternal extends BeanInternal, LoadUpdateStatisticsSelect {
}
