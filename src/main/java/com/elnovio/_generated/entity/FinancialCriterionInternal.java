package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.FinancialCriterion;

/**
 * Internal view of the FinancialCriterion entity, reached through FinancialCriterionInternalAccess.
 */
public interface FinancialCriterionInternal extends BeanInternal, FinancialCriterion, com.elnovio.pl.domain.custom.impl.FinancialCriterionInternalMethods {
}
