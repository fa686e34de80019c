package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadIntegrityCheck;

/**
 * Internal view of the LoadIntegrityCheck entity, reached through LoadIntegrityCheckInternalAccess.
 */
public interface LoadIntegrityCheckInternal extends BeanInternal, LoadIntegrityCheck {
}
