package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DocumentSecurityTypeSearchWrapper;

/**
 * Internal view of the DocumentSecurityTypeSearchWrapper entity, reached through DocumentSecurityTypeSearchWrapperInternalAccess.
 */
public interface DocumentSecurityTypeSearchWrapperInternal extends BeanInternal, DocumentSecurityTypeSearchWrapper {
}
