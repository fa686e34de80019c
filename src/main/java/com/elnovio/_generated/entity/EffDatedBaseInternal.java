package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.EffDatedBase;

/**
 * Internal view of the EffDatedBase entity, reached through EffDatedBaseInternalAccess.
 */
public interface EffDatedBaseInternal extends BeanInternal, EffDatedBase, com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedBaseInternalMethods {
}
