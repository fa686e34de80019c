package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.HourAnalysisDataDist;

/**
 * Internal view of the HourAnalysisDataDist entity, reached through HourAnalysisDataDistInternalAccess.
 */
public interface HourAnalysisDataDistInternal extends BeanInternal, HourAnalysisDataDist {
}
