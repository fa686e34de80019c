package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.WFStatsSearchCriteria;

/**
 * Internal view of the WFStatsSearchCriteria entity, reached through WFStatsSearchCriteriaInternalAccess.
 */
public interface WFStatsSearchCriteriaInternal extends BeanInternal, WFStatsSearchCriteria, com.elnovio.pl.domain.workflow.impl.WFStatsSearchCriteriaInternalMethods {
}
