package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Lease;

/**
 * Internal view of the Lease entity, reached through LeaseInternalAccess.
 */
public interface LeaseInternal extends BeanInternal, Lease {
}
