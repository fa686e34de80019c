package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DateAnalysisDataDist;

/**
 * Internal view of the DateAnalysisDataDist entity, reached through DateAnalysisDataDistInternalAccess.
 */
public interface DateAnalysisDataDistInternal extends BeanInternal, DateAnalysisDataDist {
}
