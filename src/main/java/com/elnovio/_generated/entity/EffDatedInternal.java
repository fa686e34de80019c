package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.EffDated;

/**
 * Internal view of the EffDated entity, reached through EffDatedInternalAccess.
 */
public interface EffDatedInternal extends BeanInternal, EffDated, com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedInternal, com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedInternalMethods {
}
