package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.AttributeCriteriaElement;

/**
 * Internal view of the AttributeCriteriaElement entity, reached through AttributeCriteriaElementInternalAccess.
 */
public interface AttributeCriteriaElementInternal extends BeanInternal, AttributeCriteriaElement, com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementInternalMethods {
}
