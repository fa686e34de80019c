package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.CreateUpdateOp;

/**
 * Internal view of the CreateUpdateOp entity, reached through CreateUpdateOpInternalAccess.
 */
public interface CreateUpdateOpInternal extends BeanInternal, CreateUpdateOp {
}
