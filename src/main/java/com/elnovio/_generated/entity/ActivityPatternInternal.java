package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ActivityPattern;

/**
 * Internal view of the ActivityPattern entity, reached through ActivityPatternInternalAccess.
 */
public interface ActivityPatternInternal extends BeanInternal, ActivityPattern {
}
