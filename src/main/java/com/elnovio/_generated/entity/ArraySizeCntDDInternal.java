package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ArraySizeCntDD;

/**
 * Internal view of the ArraySizeCntDD entity, reached through ArraySizeCntDDInternalAccess.
 */
public interface ArraySizeCntDDInternal extends BeanInternal, ArraySizeCntDD {
}
