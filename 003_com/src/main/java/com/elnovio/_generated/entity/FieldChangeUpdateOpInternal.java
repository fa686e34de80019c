package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.FieldChangeUpdateOp;

/**
 * Internal view of the FieldChangeUpdateOp entity, reached through FieldChangeUpdateOpInternalAccess.
 */
public interface FieldChangeUpdateOpInternal extends BeanInternal, FieldChangeUpdateOp {
}
