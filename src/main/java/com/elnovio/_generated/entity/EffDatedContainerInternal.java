package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.EffDatedContainer;

/**
 * Internal view of the EffDatedContainer entity, reached through EffDatedContainerInternalAccess.
 */
public interface EffDatedContainerInternal extends BeanInternal, EffDatedContainer, com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedContainerInternalMethods {
}
