package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactCategoryScore;

/**
 * Internal view of the ContactCategoryScore entity, reached through ContactCategoryScoreInternalAccess.
 */
public interface ContactCategoryScoreInternal extends BeanInternal, ContactCategoryScore {
}
