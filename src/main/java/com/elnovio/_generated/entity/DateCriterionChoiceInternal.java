package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DateCriterionChoice;

/**
 * Internal view of the DateCriterionChoice entity, reached through DateCriterionChoiceInternalAccess.
 */
public interface DateCriterionChoiceInternal extends BeanInternal, DateCriterionChoice, com.elnovio.pl.domain.custom.impl.DateCriterionChoiceInternalMethods {
}
